/*
 * Wraps an upstream Unit flow so that each element runs through ArcIncrementCollector, which may
 * raise the arc, before reaching the downstream collector.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.databinding.ActivityDevicePanelBinding
import com.pelralia.ns.wediget.LongTouchImageView
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ArcIncrementFlow(
    private val flow: Flow<Unit>,
    private val view: LongTouchImageView,
    private val binding: ActivityDevicePanelBinding,
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        // A new wrapper is built on every collect call.
        flow.collect(ArcIncrementCollector(collector, view, binding))
    }

}
