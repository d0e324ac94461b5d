/*
 * Adapts a device stream: each incoming stove device becomes a pair of its UI status and error
 * code, which is emitted to the wrapped collector.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.tslGetter

import kotlinx.coroutines.flow.FlowCollector

class SpecialMap10Collector(private val downstream: FlowCollector<Pair<UiStatus, Int>?>) : FlowCollector<StoveDevice?> {
    override suspend fun emit(value: StoveDevice?) {
        // Null input skips both lookups and forwards null downstream.
        val data = value?.run {
            val errorCode = value.tslGetter().tryGetErrorCode()
            val status = getUiStatus(
                value
            )
            Pair(status, errorCode)
        }
        downstream.emit(data)
    }
}
