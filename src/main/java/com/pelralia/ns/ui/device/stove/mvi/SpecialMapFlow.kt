/*
 * Flow that maps WrapperData into stove devices by collecting its upstream through a
 * SpecialMapCollector.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.WrapperData

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SpecialMapFlow(private val upstream: Flow<WrapperData>,
                     private val model: StoveAdvanceViewModel) : Flow<StoveDevice?> {
    override suspend fun collect(collector: FlowCollector<StoveDevice?>) {
        // Each collect call collects upstream again, through a wrapper of its own.
        upstream.collect(SpecialMapCollector(collector, model))
    }
}
