/*
 * Wraps a source flow so each collection pairs its temperatures with the given view model's
 * current device status through TemperatureStatusCollector.
 */
package com.pelralia.ns.ui.device.splus.mvx

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TemperatureStatusFlow(
    private val source: Flow<Any?>,
    private val viewModel: SPlusHeatingViewModel
) : Flow<Pair<Int, UiStatus>> {
    override suspend fun collect(collector: FlowCollector<Pair<Int, UiStatus>>) {
        source.collect(TemperatureStatusCollector<Any?>(collector, viewModel))
    }
}
