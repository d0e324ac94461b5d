/*
 * Converts each upstream device into its status, a temperature triple and a flag; a null element
 * becomes a null emission.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import kotlinx.coroutines.flow.FlowCollector

class ElectHeatingViewModelMap3Collector<T>(
    private val collector: FlowCollector<Triple<UiStatus, Triple<Int, Int, Int>, Boolean>?>
) : FlowCollector<T> {
  public override suspend fun emit(it: T): Unit {
    val device: StoveDevice? = it as StoveDevice?
    // temperature reading followed by the fixed values 75 and 30
    val result: Triple<UiStatus, Triple<Int, Int, Int>, Boolean>? = if (device != null)
        Triple(getUiStatus(device),
        Triple(DeviceStore.current.provider.tryGetTemperature(device),
            75, 30), true) else null
    collector.emit(result)
  }
}
