/*
 * Pairs each upstream device's status with the RSSI reading fetched from the current store's
 * provider; a null device passes through as null.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import kotlinx.coroutines.flow.FlowCollector

class ElectHeatingViewModelMap4Collector<T> internal constructor(
    private final val collector: FlowCollector<Pair<UiStatus, Int>?>
) : FlowCollector<T> {
  public override suspend fun emit(it: T): Unit {
    val device: StoveDevice? = it as StoveDevice?
    val result: Pair<UiStatus, Int>? = if (device != null)
        // The current provider is looked up on each emission, so replacing it affects the next
        // element.
        Pair(getUiStatus(device),
        DeviceStore.current.provider.tryGetRssi(device)) else null
    collector.emit(result)
  }
}
