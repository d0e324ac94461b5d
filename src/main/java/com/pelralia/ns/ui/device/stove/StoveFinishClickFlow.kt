package com.pelralia.ns.ui.device.stove

import android.view.View

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StoveFinishClickFlow(
    private val upstream: Flow<Unit>,
    private val view: View,
    private val activity: StoveActivity,
) : Flow<Unit> {
    /**
     * Each collector is wrapped, so every upstream click first finishes the activity.
     */
    override suspend fun collect(collector: FlowCollector<Unit>) {
        upstream.collect(StoveFinishClickCollector(collector, view, activity))
    }
}
