/*
 * Wraps a flow so that collectors receive Unit for each upstream emission with no side effect,
 * through PassThroughClickCollector.
 */
package com.pelralia.ns.ui.device.stove

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 仅转发点击事件
 */
class PassThroughClickFlow(
        private val flow: Flow<Unit>,
        private val view: View
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) = flow.collect(PassThroughClickCollector(collector, view))
}
