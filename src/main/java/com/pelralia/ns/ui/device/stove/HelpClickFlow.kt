package com.pelralia.ns.ui.device.stove

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HelpClickFlow(
    private val flow: Flow<Unit>,
    private val view: View,
    private val activity: StoveMoreActivity
) : Flow<Unit> {

    /**
     * Each collection wraps the downstream collector, so every upstream click opens help and then
     * reaches it.
     */
    override suspend fun collect(collector: FlowCollector<Unit>) {
        flow.collect(
            HelpClickCollector(
                collector = collector,
                view = view,
                activity = activity
            )
        )
    }
}
