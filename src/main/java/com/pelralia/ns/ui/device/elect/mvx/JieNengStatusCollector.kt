/*
 * Turns each upstream StoveDevice into a pair of its uiStatus and the isJieNeng answer of
 * DeviceStore.current.provider. A null device is forwarded as null, and a value that is not a
 * StoveDevice fails the cast.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.data.module.mqtt.tsl.kv.isJieNeng
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.uiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice

import kotlinx.coroutines.flow.FlowCollector

class JieNengStatusCollector<T>(private val collector: FlowCollector<Pair<UiStatus, Boolean>?>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        val device = value as StoveDevice?
        collector.emit(
            when (device) {
                null -> null
                else -> Pair(
                    device.uiStatus,
                    DeviceStore.current.provider.isJieNeng(device)
                )
            }
        )
    }
}
