/*
 * Adapts an Any? flow into a Flow<Unit>. Each collection collects the source flow through a new
 * LongTouchCollector, built from the downstream collector, the view and the binding.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.databinding.ActivityDevicePanelBinding
import com.pelralia.ns.wediget.LongTouchImageView

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LongTouchFlow(
    private val flow: Flow<Any?>,
    private val view: LongTouchImageView,
    private val binding: ActivityDevicePanelBinding
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) =
        flow.collect(LongTouchCollector(collector, view, binding))
}
