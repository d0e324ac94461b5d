/*
 * Pairs each upstream number with a status computed from the view model's device value at that
 * moment, not from the element itself.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import kotlinx.coroutines.flow.FlowCollector

class ElectHeatingViewModelMap15Collector<T>(
    private val collector: FlowCollector<Pair<Int, UiStatus>>,
    private val model: ElectHeatingViewModel
) : FlowCollector<T> {
  public override suspend fun emit(value: T): Unit {
    // Any element that is not an Int, null included, makes this cast throw.
    val number: Int = value as Int
    val result: Pair<Int, UiStatus> = number to
        getUiStatus(model.deviceFlow.value)
    collector.emit(result)
  }
}
