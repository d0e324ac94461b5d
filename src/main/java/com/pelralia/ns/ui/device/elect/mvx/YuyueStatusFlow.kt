/*
 * A cold adapter: each collect subscribes to the upstream device flow through a new
 * YuyueStatusCollector, so the flag is computed again for every collector and every device value.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class YuyueStatusFlow(private val upstream: Flow<StoveDevice?>) : Flow<Pair<UiStatus, Boolean>?> {
    override suspend fun collect(collector: FlowCollector<Pair<UiStatus, Boolean>?>) {
        upstream.collect(YuyueStatusCollector(collector))
    }

}
