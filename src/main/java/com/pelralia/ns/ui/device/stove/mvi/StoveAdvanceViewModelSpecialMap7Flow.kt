/*
 * Wraps an upstream stove device flow so that each collect call wraps the downstream collector in
 * a new Map7 collector and collects upstream through it.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.ui.device.elect.vo.UiStatus

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import com.pelralia.ns.ui.device.stove.data.StoveDevice

class StoveAdvanceViewModelSpecialMap7Flow(
    private val it: Flow<StoveDevice?>
) : Flow<Triple<UiStatus, Pair<Boolean, Boolean>, Boolean>?> {
    override suspend fun collect(collector: FlowCollector<Triple<UiStatus, Pair<Boolean, Boolean>, Boolean>?>) =
        it.collect(StoveAdvanceViewModelSpecialMap7Collector(collector))
}
