/*
 * Handles a timing click. Only when debugPointForDeleteOffLineCheck returns false does it build a
 * timing-mode dialog from the device's TSL data, store it on the activity and show it. Unit is
 * then forwarded.
 */
package com.pelralia.ns.ui.device.stove

import android.view.View
import com.pelralia.ns.data.module.mqtt.debugPointForDeleteOffLineCheck
import com.pelralia.ns.ui.device.stove.data.tslGetter
import com.pelralia.ns.ui.device.stove.dialog.TimingModeSelectDialog
import kotlinx.coroutines.flow.FlowCollector

class TimingClickCollector<T>(
        private val collector: FlowCollector<Unit>,
        private val view: View,
        private val activity: StoveAdvanceActivity
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // 已离线不处理
        if(!debugPointForDeleteOffLineCheck(initViewCheck1 , activity.initViewCheck2()) ) {
            // 定时弹框
            val device = activity.viewModel.deviceFlow.value
            // A null device skips the dialog, but the click is still forwarded.
            if (device != null) {
                val tslData = device.tslGetter().tryGetTimingUIMode()
                // Replaces any earlier dialog reference held by the activity.
                activity.mTimingModeSelectDialog = TimingModeSelectDialog.newInstance(tslData).apply {
                    this.show(activity.supportFragmentManager, "_TimingDialog_")
                }
            }
        }
        // This runs whether or not a dialog was shown.
        collector.emit(Unit)
    }
}
