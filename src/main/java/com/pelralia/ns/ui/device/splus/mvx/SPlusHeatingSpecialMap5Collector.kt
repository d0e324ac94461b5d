/*
 * Maps each upstream item to its UI status and its volume, and forwards a null item as null.
 */
package com.pelralia.ns.ui.device.splus.mvx

import com.pelralia.ns.ui.device.elect.mvx.DeviceStore
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice

import kotlinx.coroutines.flow.FlowCollector

class SPlusHeatingSpecialMap5Collector<T>(
    private val collector: FlowCollector<Pair<UiStatus, Pair<Int, Int>>?>,
) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        val data = if (value != null) {
            // The volume comes from whichever provider DeviceStore holds at emit time. A non-null
            // item that is not a StoveDevice throws ClassCastException here.
            val result = DeviceStore.current.provider.tryGetVolume(value as StoveDevice)
            val uiStatus = value.getUiStatus()
            // The same volume fills both slots of the inner pair, so a volume of 3 yields (status,
            // (3, 3)).
            uiStatus to (result to result)
        } else {
            null
        }
        collector.emit(data)
    }
}
