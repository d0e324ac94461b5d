/*
 * Wraps a source flow so that collecting it re-emits each item through DeviceRssiCollector as a
 * status and signal pair.
 */
package com.pelralia.ns.ui.device.splus.mvx

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeviceRssiFlow(private val source: Flow<Any?>) : Flow<Pair<UiStatus, Int>?> {
    override suspend fun collect(collector: FlowCollector<Pair<UiStatus, Int>?>) {
        source.collect(DeviceRssiCollector<Any?>(collector))
    }
}
