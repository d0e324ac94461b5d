/*
 * Maps each upstream StoveDevice to a pair of its uiStatus and a constant true, and passes null
 * through as null; any non-null value that is not a StoveDevice makes the cast throw.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.uiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice

import kotlinx.coroutines.flow.FlowCollector

class ActiveStatusCollector<T>(private val collector: FlowCollector<Pair<UiStatus, Boolean>?>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        val device = value as StoveDevice?
        collector.emit(
            when (device) {
                null -> null
                else -> Pair(
                    device.uiStatus,
                    true
                )
            }
        )
    }
}
