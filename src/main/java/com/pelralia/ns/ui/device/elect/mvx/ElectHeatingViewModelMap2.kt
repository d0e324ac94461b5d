/*
 * Wraps an untyped device flow so that each collect feeds upstream elements through a collector
 * emitting status-and-name pairs, or null.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ElectHeatingViewModelMap2(
    private val flow: Flow<Any?>
) : Flow<Pair<UiStatus, String>?> {
  public override suspend fun collect(collector: FlowCollector<Pair<UiStatus, String>?>): Unit {
    flow.collect(ElectHeatingViewModelMap2Collector<Any?>(collector))
  }
}
