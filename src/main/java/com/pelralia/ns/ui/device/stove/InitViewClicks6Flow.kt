package com.pelralia.ns.ui.device.stove

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps a click flow so that each upstream value runs the cycle toggle before Unit is passed on.
 */
class InitViewClicks6Flow(
    private val flow: Flow<Unit>,
    private val view: View,
    private val activity: StoveActivity
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        flow.collect(InitViewClicks6Collector(collector, view, activity))
    }
}
