/*
 * Wraps an upstream Unit flow so that each event first runs DeviceArcDownLongTouchCollector's arc
 * step and then reaches the collector given to collect. Each collect call builds a fresh wrapper.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.databinding.ActivityDevicePanelBinding
import com.pelralia.ns.wediget.LongTouchImageView
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeviceArcDownLongTouchFlow(
    private val upstream: Flow<Unit>,
    private val view: LongTouchImageView,
    private val binding: ActivityDevicePanelBinding
) : Flow<Unit> {

    override suspend fun collect(collector: FlowCollector<Unit>) {
        upstream.collect(DeviceArcDownLongTouchCollector<Unit>(collector, view, binding))
    }
}
