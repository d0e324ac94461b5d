/*
 * Handles each click from AppointmentClickFlow. For a cycle-compatible device it opens the
 * appointment screen when checkBeforeSet returns false, and for any other device it shows a toast;
 * the click is then passed downstream.
 */
package com.pelralia.ns.ui.device

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import kotlinx.coroutines.flow.FlowCollector

class AppointmentClickCollector(
    private val collector: FlowCollector<Unit>,
    private val view: View,
    private val activity: DevicePanelActivity
) : FlowCollector<Unit> {
    /**
     * The compatibility check runs first, so an unsupported device gets the toast whatever
     * checkBeforeSet returns. A view that is not a ConstraintLayout throws ClassCastException
     * before forwarding.
     */
    override suspend fun emit(value: Unit) {
        (view as ConstraintLayout).let {
            if (CurrentDeviceManager.requestDevice().isCycleCompat()) {
                if (!DevicePanelActivity.checkBeforeSet()) {
                    AppointmentActivity.jump(activity)
                }
            } else {
                activity.toast("该产品不支持预约功能")
            }
        }
        collector.emit(value)
    }

}
