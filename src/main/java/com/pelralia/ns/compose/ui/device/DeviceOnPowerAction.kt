/*
 * Forwards a power toggle to the view model as a SetSwitch intent carrying the requested state,
 * where true means on.
 */
package com.pelralia.ns.compose.ui.device

import com.pelralia.ns.compose.ui.device.vm.DeviceComposeContract

internal class DeviceOnPowerAction(private val activity: DeviceComposeActivity) : (Boolean) -> Unit {

    override fun invoke(isOn: Boolean) {
        activity.viewModel.sendIntent(DeviceComposeContract.Intent.SetSwitch(isOn))
    }
}
