/*
 * Wraps a nullable StoveDevice flow so that each emission becomes its UI status paired with the
 * tryGetAnXinZhiShi result, or becomes null.
 */
package com.pelralia.ns.ui.device.splus.mvx

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * UI 状态与 tryGetAnXinZhiShi 结果
 */
class SPlusHeatingSpecialMap7(private val source: Flow<StoveDevice?>) :
    Flow<Pair<UiStatus, Boolean>?> {
    override suspend fun collect(collector: FlowCollector<Pair<UiStatus, Boolean>?>) {
        // Each collect call subscribes to source again, with a new mapping collector.
        source.collect(SPlusHeatingSpecialMap7Collector(collector))
    }
}
