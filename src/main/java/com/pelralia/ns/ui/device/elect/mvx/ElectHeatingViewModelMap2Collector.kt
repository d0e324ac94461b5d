/*
 * Converts each upstream device into its status and display name, and forwards a null element as a
 * null emission so downstream can tell that no device is present.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.data.model.getDisplayName
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import kotlinx.coroutines.flow.FlowCollector

class ElectHeatingViewModelMap2Collector<T> internal constructor(
    private final val collector: FlowCollector<Pair<UiStatus, String>?>
) : FlowCollector<T> {
  public override suspend fun emit(it: T): Unit {
    // The cast accepts null but throws for any non-null element that is not a StoveDevice.
    val device: StoveDevice? = it as StoveDevice?
    val result: Pair<UiStatus, String>? = if (device != null)
        Pair(getUiStatus(device), device.device.getDisplayName()) else null
    collector.emit(result)
  }
}
