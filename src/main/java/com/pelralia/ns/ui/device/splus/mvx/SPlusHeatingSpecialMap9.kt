/*
 * Wraps a nullable StoveDevice flow so that each emission becomes its UI status paired with a
 * constant true, or becomes null.
 */
package com.pelralia.ns.ui.device.splus.mvx

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * UI 状态，第二项恒为 true
 */
class SPlusHeatingSpecialMap9(private val source: Flow<StoveDevice?>) :
    Flow<Pair<UiStatus, Boolean>?> {
    override suspend fun collect(collector: FlowCollector<Pair<UiStatus, Boolean>?>) {
        // Each collect call subscribes to source again, with a new mapping collector.
        source.collect(SPlusHeatingSpecialMap9Collector(collector))
    }
}
