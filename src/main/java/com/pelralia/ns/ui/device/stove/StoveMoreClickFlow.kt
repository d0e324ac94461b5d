package com.pelralia.ns.ui.device.stove

import android.view.View

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StoveMoreClickFlow(
    private val upstream: Flow<Unit>,
    private val view: View,
    private val activity: StoveActivity,
) : Flow<Unit> {
    /**
     * Each collector is wrapped, so every upstream click first tries to open the more screen.
     */
    override suspend fun collect(collector: FlowCollector<Unit>) {
        upstream.collect(StoveMoreClickCollector(collector, view, activity))
    }
}
