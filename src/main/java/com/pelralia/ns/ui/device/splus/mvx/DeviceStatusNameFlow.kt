/*
 * Wraps a source flow so each collection runs it through DeviceStatusNameCollector, yielding
 * status and display-name pairs or null.
 */
package com.pelralia.ns.ui.device.splus.mvx

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeviceStatusNameFlow(private val source: Flow<Any?>) : Flow<Pair<UiStatus, String>?> {
    override suspend fun collect(collector: FlowCollector<Pair<UiStatus, String>?>) {
        source.collect(DeviceStatusNameCollector<Any?>(collector))
    }
}
