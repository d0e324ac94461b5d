/*
 * Handles each click by toggling the cycle setting through a view-model intent, then forwards the
 * event downstream.
 */
package com.pelralia.ns.ui.device.stove

import android.view.View
import com.pelralia.ns.ui.device.stove.data.tslGetter
import com.pelralia.ns.ui.device.stove.mvi.StoveContract
import kotlinx.coroutines.flow.FlowCollector

internal class InitViewClick6Collector(
        private val downstream: FlowCollector<Unit>,
        private val view: View,
        private val activity: StoveAdvanceActivity
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        // Acts only when the pre-action check passes and the UI is not in LEFT mode, and the event
        // is forwarded downstream either way.
        if (activity.checkBeforeDoAction() && activity.uiMode != StoveActivity.UiMode.LEFT) {
            val device = activity.viewModel.deviceFlow.value
            if (device != null) {
                // When tryGetCycleCanOpen is true, a toast is shown instead of a toggle. Otherwise
                // the opposite of the current cycle is requested, so cycle true sends
                // StartSetCycle(false).
                if (device.tslGetter().tryGetCycleCanOpen()) {
                    activity.toast("卫浴工作/燃烧中，无法开启")
                } else {
                    val cycle = device.tslGetter().tryGetCycle()
                    activity.viewModel.sendIntent(StoveContract.Intent.StartSetCycle(!cycle))
                }
            }
        }
        downstream.emit(value)
    }
}
