/*
 * Maps each device to its UI status paired with whether that status is PowerOn, and emits null for
 * a null device.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ElectHeatingViewModelSpecialMap10(private val flow: Flow<StoveDevice?>) :
    Flow<Pair<UiStatus, Boolean>?> {
    override suspend fun collect(collector: FlowCollector<Pair<UiStatus, Boolean>?>) {
        flow.collect {
            collector.emit(it?.let { d ->
                val st = getUiStatus(d)
                // Example: PowerOn gives (PowerOn, true); any other status gives false.
                Pair(st, st == UiStatus.PowerOn)
            })
        }
    }

}
