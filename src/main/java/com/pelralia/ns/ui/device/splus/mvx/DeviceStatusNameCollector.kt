/*
 * Turns each emitted device into its UI status paired with the display name of the device it
 * wraps.
 */
package com.pelralia.ns.ui.device.splus.mvx

import com.pelralia.ns.data.model.getDisplayName
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import kotlinx.coroutines.flow.FlowCollector

class DeviceStatusNameCollector<T>(
    private val collector: FlowCollector<Pair<UiStatus, String>?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Null passes through as null; a non-null value that is not a StoveDevice fails the cast.
        collector.emit((value as StoveDevice?)?.let {
            val displayName = it.device.getDisplayName()
            Pair(it.getUiStatus(), displayName)
        })
    }
}
