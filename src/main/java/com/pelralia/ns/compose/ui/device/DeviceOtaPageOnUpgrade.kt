/*
 * Upgrade callback for the OTA screen: wraps the given OTAPageState.Upgrade in a SetOTA intent and
 * sends it to the activity's view model.
 */
package com.pelralia.ns.compose.ui.device

import com.pelralia.ns.compose.ui.device.vm.DeviceComposeContract
import com.pelralia.ns.compose.ui.device.vo.OTAPageState

internal class DeviceOtaPageOnUpgrade(private val activity: DeviceComposeActivity) : (OTAPageState.Upgrade) -> Unit {

    override fun invoke(it: OTAPageState.Upgrade) {
        activity.viewModel.sendIntent(DeviceComposeContract.Intent.SetOTA(it))
    }
}
