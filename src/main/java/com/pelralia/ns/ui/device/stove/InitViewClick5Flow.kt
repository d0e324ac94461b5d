/*
 * Decorates a Unit flow so that each collection routes events through InitViewClick5Collector,
 * which acts on the activity before forwarding to the caller's collector.
 */
package com.pelralia.ns.ui.device.stove

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class InitViewClick5Flow(
        private val flow: Flow<Unit>,
        private val view: View,
        private val activity: StoveAdvanceActivity
) : Flow<Unit> {

    override suspend fun collect(collector: FlowCollector<Unit>) {
        flow.collect(InitViewClick5Collector(collector, view, activity))
    }
}
