/*
 * Handles each click by asking the view model to flip the stove's power state, then forwards the
 * event downstream.
 */
package com.pelralia.ns.ui.device.stove

import android.view.View
import com.pelralia.ns.data.module.mqtt.tsl.kv.StoveTslGetter
import com.pelralia.ns.ui.device.stove.data.tslGetter
import com.pelralia.ns.ui.device.stove.mvi.StoveContract
import kotlinx.coroutines.flow.FlowCollector

internal class InitViewClick8Collector(
        private val downstream: FlowCollector<Unit>,
        private val view: View,
        private val activity: StoveAdvanceActivity
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        // This is skipped when the pre-action check fails, deviceFlow holds no device or the
        // getter is null, and downstream still receives the event.
        if (activity.checkBeforeDoAction()) {
            val device = activity.viewModel.deviceFlow.value
            if (device != null) {
                val getter: StoveTslGetter? = device.tslGetter()
                if (getter != null) {
                    val powerState = getter.tryGetPowerStateBooleanValue()
                    // Sends the inverse of the current power flag, so a reported true requests
                    // StartSetOpen(false).
                    activity.viewModel.sendIntent(StoveContract.Intent.StartSet.StartSetOpen(!powerState))
                }
            }
        }
        downstream.emit(value)
    }
}
