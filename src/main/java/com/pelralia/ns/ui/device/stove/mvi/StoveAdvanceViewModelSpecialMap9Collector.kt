/*
 * Maps each stove device into a pair of its UI status and the power state boolean read through
 * tslGetter, and emits each result downstream as it arrives.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.tslGetter

import kotlinx.coroutines.flow.FlowCollector

class StoveAdvanceViewModelSpecialMap9Collector(
    private val collector: FlowCollector<Pair<UiStatus, Boolean>?>
) : FlowCollector<StoveDevice?> {

    override suspend fun emit(it: StoveDevice?) {
        val innerMap9Transform = innerMap9Transform(it)
        collector.emit(innerMap9Transform)
    }

    private fun innerMap9Transform(it: StoveDevice?): Pair<UiStatus, Boolean>? {
        // A null device produces null, so one value is still emitted for every upstream value.
        val innerMap9Transform = it?.run {
            val close = tslGetter().tryGetPowerStateBooleanValue()
            val status = getUiStatus()
            status to close
        }
        return innerMap9Transform
    }
}
