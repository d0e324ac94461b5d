/*
 * Wraps an upstream stove device flow so that each collect call wraps the given collector in a new
 * Map9 collector and collects upstream through it.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.ui.device.elect.vo.UiStatus

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import com.pelralia.ns.ui.device.stove.data.StoveDevice

class StoveAdvanceViewModelSpecialMap9Flow(
    private val it: Flow<StoveDevice?>
) : Flow<Pair<UiStatus, Boolean>?> {

    override suspend fun collect(collector: FlowCollector<Pair<UiStatus, Boolean>?>) =
        it.collect(StoveAdvanceViewModelSpecialMap9Collector(collector))
}
