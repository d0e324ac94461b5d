/*
 * Sends the chosen temperature to the view model, and toInt truncates toward zero, so 25.9 becomes
 * 25.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

internal class DeviceTemperatureAction(val activity: DeviceComposeActivityV2): (Float) -> Unit {
    override fun invoke(temperature: Float) {
        activity.viewModel.onSetTemp(temperature.toInt())
    }
}
