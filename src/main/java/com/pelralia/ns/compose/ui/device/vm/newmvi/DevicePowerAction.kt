/*
 * Forwards the power switch value unchanged to the activity's view model.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

internal class DevicePowerAction(val activity: DeviceComposeActivityV2): (Boolean) -> Unit {
    override fun invoke(power: Boolean) {
        activity.viewModel.onSetSwitch(power)
    }
}
