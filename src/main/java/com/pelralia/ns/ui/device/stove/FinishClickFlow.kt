/*
 * Wraps a click flow so that each emission closes the activity through FinishClickCollector before
 * it reaches the downstream collector.
 */
package com.pelralia.ns.ui.device.stove

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 关闭页面
 */
class FinishClickFlow(
        private val flow: Flow<Unit>,
        private val view: View,
        private val activity: StoveAdvanceActivity
) : Flow<Unit> {
    /**
     * The flow is cold, so each collect builds a fresh collector around the given one.
     */
    override suspend fun collect(collector: FlowCollector<Unit>) = flow.collect(FinishClickCollector(collector, view, activity))
}
