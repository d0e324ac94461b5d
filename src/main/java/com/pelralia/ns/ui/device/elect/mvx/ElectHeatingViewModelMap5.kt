/*
 * Wraps an untyped device flow so that each collect feeds upstream elements through a collector
 * emitting a status paired with a volume and a level list, or null.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.ui.device.elect.LevelItem
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ElectHeatingViewModelMap5(
    private val flow: Flow<Any?>
) : Flow<Pair<UiStatus, Pair<Int, List<LevelItem>>>?> {
  public override suspend fun collect(collector: FlowCollector<Pair<UiStatus,
      Pair<Int, List<LevelItem>>>?>): Unit {
    flow.collect(ElectHeatingViewModelMap5Collector<Any?>(collector))
  }
}
