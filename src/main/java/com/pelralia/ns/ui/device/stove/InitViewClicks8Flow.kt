package com.pelralia.ns.ui.device.stove

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps a click flow so that each upstream value toggles power before Unit is passed on.
 */
class InitViewClicks8Flow(
    private val flow: Flow<Unit>,
    private val view: View,
    private val activity: StoveActivity
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        flow.collect(InitViewClicks8Collector(collector, view, activity))
    }
}
