/*
 * Converts each upstream device into its status plus a volume reading and a level list chosen by
 * the device's electric code; a null device yields null.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.tryGetElectByCode
import com.pelralia.ns.ui.device.elect.LevelItem
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import kotlinx.coroutines.flow.FlowCollector

class ElectHeatingViewModelMap5Collector<T> internal constructor(
    private final val collector: FlowCollector<Pair<UiStatus, Pair<Int, List<LevelItem>>>?>
) : FlowCollector<T> {
  public override suspend fun emit(it: T): Unit {
    val device: StoveDevice? = it as StoveDevice?
    val result: Pair<UiStatus, Pair<Int, List<LevelItem>>>? = if (device != null)
        Pair(getUiStatus(device),
       DeviceStore.current.provider.tryGetVolume(device) to
        when (device.device.tryGetElectByCode()) {
          // An unknown code and C3 both get an empty list.
          null -> emptyList()
          Device.Elect.C3 -> emptyList()
          Device.Elect.C5 -> LevelItem.DEFAULT_LIST_C5
          Device.Elect.C7 -> LevelItem.DEFAULT_LIST_C7
        }) else null
    collector.emit(result)
  }
}
