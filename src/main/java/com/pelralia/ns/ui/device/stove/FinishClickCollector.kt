/*
 * A collector that finishes the activity for each upstream value and then emits Unit downstream,
 * so the finish call runs before any downstream handling.
 */
package com.pelralia.ns.ui.device.stove

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

class FinishClickCollector<T>(
        private val collector: FlowCollector<Unit>,
        private val view: View,
        private val activity: StoveAdvanceActivity
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        activity.finish()
        collector.emit(Unit)
    }
}
