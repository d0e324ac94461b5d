/*
 * Turns an untyped upstream flow into number-and-status pairs; each collect subscribes upstream
 * once through a fresh mapping collector that shares the given view model.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ElectHeatingViewModelMap15(
    private val flow: Flow<Any?>,
    private val model: ElectHeatingViewModel
) : Flow<Pair<Int, UiStatus>> {
  public override suspend fun collect(collector: FlowCollector<Pair<Int, UiStatus>>): Unit {
    flow.collect(ElectHeatingViewModelMap15Collector<Any?>(collector, model))
  }
}
