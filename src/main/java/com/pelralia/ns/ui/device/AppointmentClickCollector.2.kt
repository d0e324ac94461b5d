package com.pelralia.ns.ui.device

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import kotlinx.coroutines.flow.FlowCollector

class AppointmentClickCollector<T>(
    private val downstream: FlowCollector<Unit>,
    private val view: View,
    private val activity: DevicePanelProduct02Activity
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        val realView = view as ConstraintLayout
        // Unsupported devices get only the toast, and checkBeforeSet is never consulted for them.
        if (!CurrentDeviceManager.requestDevice().isCycleCompat()) {
            activity.toast("该产品不支持预约功能")
        } else if (!DevicePanelProduct02Activity.checkBeforeSet()) {
            AppointmentActivity.jump(activity)
        }
        // Forwarded whichever branch ran, including after the toast.
        downstream.emit(Unit)
    }
}
