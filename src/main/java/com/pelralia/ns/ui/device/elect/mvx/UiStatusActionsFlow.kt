/*
 * Adapts a flow of device snapshots into a flow of status/action pairs by giving
 * UiStatusActionsCollector the downstream collector on every collect.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.ui.device.elect.vo.BottomAction
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UiStatusActionsFlow(private val flow: Flow<StoveDevice?>) :
    Flow<Pair<UiStatus, List<BottomAction>>?> {

    override suspend fun collect(collector: FlowCollector<Pair<UiStatus, List<BottomAction>>?>) {

        flow.collect(UiStatusActionsCollector(collector))
    }
}
