package com.pelralia.ns.ui.device

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import com.pelralia.ns.ui.device.vm.DevicePanel02ViewModel
import kotlinx.coroutines.flow.FlowCollector

class SwitchClickCollector<T>(
    private val downstream: FlowCollector<Unit>,
    private val view: View,
    private val activity: DevicePanelProduct02Activity
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        // Throws ClassCastException unless view is a ConstraintLayout.
        val realView = view as ConstraintLayout
        // With no device detail, no intent is sent; otherwise the inverse of the current switch is
        // requested.
        CurrentDeviceManager.requestDevice().detail?.apply {
            activity.viewModel.sendIntent(DevicePanel02ViewModel.Intent.ChangedSwitch(!switch))
        }
        downstream.emit(Unit)
    }
}
