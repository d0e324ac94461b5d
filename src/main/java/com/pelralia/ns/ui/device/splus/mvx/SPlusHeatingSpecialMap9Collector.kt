/*
 * Maps each upstream item to its UI status with true and uses no provider. A null item passes
 * through as null.
 */
package com.pelralia.ns.ui.device.splus.mvx

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice

import kotlinx.coroutines.flow.FlowCollector

class SPlusHeatingSpecialMap9Collector<T>(
    private val collector: FlowCollector<Pair<UiStatus, Boolean>?>,
) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        val data = if (value != null) {
            // A non-null item that is not a StoveDevice throws ClassCastException here.
            val uiStatus = (value as StoveDevice).getUiStatus()
            // The flag is fixed, so every device yields (status, true).
            uiStatus to true
        } else {
            null
        }
        collector.emit(data)
    }
}
