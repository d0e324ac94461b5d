/*
 * Turns a click flow into one that opens the more page on each emission through MoreClickCollector
 * and re-emits Unit downstream.
 */
package com.pelralia.ns.ui.device.stove

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 点击更多
 */
class MoreClickFlow(
        private val flow: Flow<Unit>,
        private val view: View,
        private val activity: StoveAdvanceActivity
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) = flow.collect(MoreClickCollector(collector, view, activity))
}
