/*
 * Wraps an upstream stove device flow so that each collect call wraps the downstream collector in
 * a new Map8 collector and collects upstream through it.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.ui.device.elect.vo.UiStatus

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import com.pelralia.ns.ui.device.stove.data.StoveDevice

class StoveAdvanceViewModelSpecialMap8Flow(
    private val it: Flow<StoveDevice?>
) : Flow<Triple<UiStatus, Boolean, Boolean>?> {
    override suspend fun collect(collector: FlowCollector<Triple<UiStatus, Boolean, Boolean>?>) =
        it.collect(StoveAdvanceViewModelSpecialMap8Collector(collector))
}
