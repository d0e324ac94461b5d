/*
 * Turns each emitted device into its UI status paired with the signal strength the current store's
 * provider reports for it.
 */
package com.pelralia.ns.ui.device.splus.mvx

import com.pelralia.ns.ui.device.elect.mvx.DeviceStore
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import kotlinx.coroutines.flow.FlowCollector

class DeviceRssiCollector<T>(
    private val collector: FlowCollector<Pair<UiStatus, Int>?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Null passes downstream as null; any non-null value that is not a StoveDevice fails the
        // cast.
        collector.emit((value as StoveDevice?)?.let {
            val rssi = DeviceStore.current.provider.tryGetRssi(it)
            Pair(it.getUiStatus(), rssi)
        })
    }
}
