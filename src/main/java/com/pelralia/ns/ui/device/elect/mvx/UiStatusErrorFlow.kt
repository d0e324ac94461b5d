/*
 * Adapts a flow of device snapshots into status/error pairs; each collect call subscribes upstream
 * again through a new UiStatusErrorCollector.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.ui.device.elect.vo.ElectError
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UiStatusErrorFlow(private val flow: Flow<StoveDevice?>) :
    Flow<Pair<UiStatus, ElectError>?> {

    override suspend fun collect(collector: FlowCollector<Pair<UiStatus, ElectError>?>) {

        flow.collect(UiStatusErrorCollector(collector))

    }
}
