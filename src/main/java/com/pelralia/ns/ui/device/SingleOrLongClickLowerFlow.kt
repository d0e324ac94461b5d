/*
 * Wraps a Boolean click flow as a Flow<Unit>. Each collection creates a fresh
 * SingleOrLongClickLowerCollector around the downstream collector, so the lowering logic runs once
 * per upstream event.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.databinding.ActivityDevicePanelBinding

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SingleOrLongClickLowerFlow(
    private val flow: Flow<Any?>,
    private val binding: ActivityDevicePanelBinding,
    private val activity: DevicePanelProduct02Activity
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) =
        flow.collect(SingleOrLongClickLowerCollector<Any?>(collector, binding, activity))
}
