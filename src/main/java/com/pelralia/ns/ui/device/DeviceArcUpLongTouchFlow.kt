/*
 * Wraps an upstream Unit flow so that each event first runs DeviceArcUpLongTouchCollector's arc
 * step and then reaches the collector given to collect. Each collect call builds a fresh wrapper.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.databinding.ActivityDevicePanelBinding
import com.pelralia.ns.wediget.LongTouchImageView
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeviceArcUpLongTouchFlow(
    private val upstream: Flow<Unit>,
    private val view: LongTouchImageView,
    private val binding: ActivityDevicePanelBinding
) : Flow<Unit> {

    override suspend fun collect(collector: FlowCollector<Unit>) {
        upstream.collect(DeviceArcUpLongTouchCollector<Unit>(collector, view, binding))
    }
}
