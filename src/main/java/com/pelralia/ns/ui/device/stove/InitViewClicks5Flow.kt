package com.pelralia.ns.ui.device.stove

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps a click flow so that each upstream value runs the go-out-time action before Unit is passed
 * on.
 */
class InitViewClicks5Flow(
    private val flow: Flow<Unit>,
    private val view: View,
    private val activity: StoveActivity
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        flow.collect(InitViewClicks5Collector(collector, view, activity))
    }
}
