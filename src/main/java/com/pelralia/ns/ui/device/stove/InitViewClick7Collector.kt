/*
 * Handles each click by opening a mode selection dialog seeded with the device's current mode,
 * then forwards the event downstream.
 */
package com.pelralia.ns.ui.device.stove

import android.view.View
import com.pelralia.ns.data.module.mqtt.tsl.kv.StoveTslGetter
import com.pelralia.ns.ui.device.stove.data.tslGetter
import com.pelralia.ns.ui.device.stove.dialog.ModeSelectDialog
import kotlinx.coroutines.flow.FlowCollector

internal class InitViewClick7Collector(
        private val downstream: FlowCollector<Unit>,
        private val view: View,
        private val activity: StoveAdvanceActivity
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        // No dialog appears if the pre-action check fails, deviceFlow holds no device, the getter
        // is null or the mode is null, but downstream still receives the event.
        if (activity.checkBeforeDoAction()) {
            val device = activity.viewModel.deviceFlow.value
            if (device != null) {
                val getter: StoveTslGetter? = device.tslGetter()
                if (getter != null) {
                    val mode = getter.tryGetMode()
                    if (mode != null) {
                        // The dialog is shown on the activity's fragment manager under a fixed
                        // tag.
                        ModeSelectDialog.newInstance(mode)
                                .show(activity.supportFragmentManager, "_ModeSelectDialog_")
                    }
                }
            }
        }
        downstream.emit(value)
    }
}
