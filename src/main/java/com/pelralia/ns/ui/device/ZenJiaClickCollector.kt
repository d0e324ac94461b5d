/*
 * Toggles zenYa on the current device for each upstream event. Unless
 * DevicePanelProduct02Activity.checkBeforeSet() returns true, it sends the view model a
 * ChangedZenJia intent carrying the negated value, and it always forwards the event.
 */
package com.pelralia.ns.ui.device

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import com.pelralia.ns.ui.device.vm.DevicePanel02ViewModel
import kotlinx.coroutines.flow.FlowCollector

class ZenJiaClickCollector<T>(
    private val downstream: FlowCollector<Unit>,
    private val view: View,
    private val activity: DevicePanelProduct02Activity
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        val realView = view as ConstraintLayout
        if (!DevicePanelProduct02Activity.checkBeforeSet()) {
            // Nothing is sent when the device has no detail.
            CurrentDeviceManager.requestDevice().detail?.apply {
                activity.viewModel.sendIntent(DevicePanel02ViewModel.Intent.ChangedZenJia(!zenYa))
            }
        }
        downstream.emit(Unit)
    }
}
