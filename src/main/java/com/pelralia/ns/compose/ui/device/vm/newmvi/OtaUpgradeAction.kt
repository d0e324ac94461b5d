/*
 * A reusable callback that forwards a chosen OTAPageState.Upgrade to the activity's view model
 * through onSetOTA.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import com.pelralia.ns.compose.ui.device.vo.OTAPageState

class OtaUpgradeAction(private val activity: DeviceComposeActivityV2) :
        (OTAPageState.Upgrade) -> Unit {
        override fun invoke(upgrade: OTAPageState.Upgrade) {
                activity.viewModel.onSetOTA(upgrade)
        }
}
