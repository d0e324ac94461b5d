/*
 * Wraps an untyped device flow so that each collect feeds upstream elements to a collector
 * producing a status, a three-number triple and a flag, or null.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ElectHeatingViewModelMap3(
    private val flow: Flow<Any?>
) : Flow<Triple<UiStatus, Triple<Int, Int, Int>, Boolean>?> {
  public override suspend fun collect(collector: FlowCollector<Triple<UiStatus,
      Triple<Int, Int, Int>, Boolean>?>): Unit {
    flow.collect(ElectHeatingViewModelMap3Collector<Any?>(collector))
  }
}
