/*
 * A cold adapter: every collect wraps the downstream collector in a fresh ActiveStatusCollector
 * and collects the upstream device flow with it, so nothing runs until something collects.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ActiveStatusFlow(private val upstream: Flow<StoveDevice?>) : Flow<Pair<UiStatus, Boolean>?> {
    override suspend fun collect(collector: FlowCollector<Pair<UiStatus, Boolean>?>) {
        upstream.collect(ActiveStatusCollector(collector))
    }

}
