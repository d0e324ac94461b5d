/*
 * Wraps an untyped device flow so that each collect feeds upstream elements through a collector
 * emitting status-and-RSSI pairs, or null.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ElectHeatingViewModelMap4(
    private val flow: Flow<Any?>
) : Flow<Pair<UiStatus, Int>?> {
  public override suspend fun collect(collector: FlowCollector<Pair<UiStatus, Int>?>): Unit {
    flow.collect(ElectHeatingViewModelMap4Collector<Any?>(collector))
  }
}
