/*
 * Wraps a source flow so each collection feeds its items through DeviceTemperatureCollector, and
 * every collect call collects the source anew.
 */
package com.pelralia.ns.ui.device.splus.mvx

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeviceTemperatureFlow(private val source: Flow<Any?>) : Flow<Triple<UiStatus, Triple<Int, Int, Int>, Boolean>?> {
    override suspend fun collect(collector: FlowCollector<Triple<UiStatus, Triple<Int, Int, Int>, Boolean>?>) {
        source.collect(DeviceTemperatureCollector<Any?>(collector))
    }
}
