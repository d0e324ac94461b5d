/*
 * Wraps a click flow so that TimingClickCollector handles each emission, which may show the timing
 * dialog before Unit goes downstream.
 */
package com.pelralia.ns.ui.device.stove

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 处理预约逻辑
 */
class TimingClickFlow(
        private val flow: Flow<Unit>,
        private val view: View,
        private val activity: StoveAdvanceActivity
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) = flow.collect(TimingClickCollector(collector, view, activity))
}
