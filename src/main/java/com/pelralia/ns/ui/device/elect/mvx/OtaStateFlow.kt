/*
 * Wraps an upstream flow of upgrade states so that each collector receives the 0/1 flags from
 * OtaStateCollector; every collect call collects the upstream again.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.ui.device.stove.mvi.StoveOtaContract.State.UpgradeState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OtaStateFlow(private val flow: Flow<UpgradeState?>) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) {

        flow.collect(OtaStateCollector(collector))

    }
}
