package com.pelralia.ns.ui.device.stove

import android.view.View

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StoveLeftModeClickFlow(
    private val upstream: Flow<Unit>,
    private val view: View,
    private val activity: StoveActivity,
) : Flow<Unit> {
    /**
     * Each collector is wrapped, so every upstream click first triggers the LEFT mode switch.
     */
    override suspend fun collect(collector: FlowCollector<Unit>) {
        upstream.collect(StoveLeftModeClickCollector(collector, view, activity))
    }
}
