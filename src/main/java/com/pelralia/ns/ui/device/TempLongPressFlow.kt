/*
 * Wraps an upstream flow so that each element runs through TempLongPressCollector, which picks the
 * long-press target temperature.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.databinding.ActivityDevicePanelBinding
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TempLongPressFlow(
    private val flow: Flow<Unit>,
    private val binding: ActivityDevicePanelBinding,
    private val activity: DevicePanelActivity,
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        // A new wrapper is built on every collect call.
        flow.collect(TempLongPressCollector(collector, binding, activity))
    }
}
