/*
 * Decorates a Unit flow so that each collection routes events through InitViewClick7Collector,
 * which may show the mode dialog before forwarding to the caller's collector.
 */
package com.pelralia.ns.ui.device.stove

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class InitViewClick7Flow(
        private val flow: Flow<Unit>,
        private val view: View,
        private val activity: StoveAdvanceActivity
) : Flow<Unit> {

    override suspend fun collect(collector: FlowCollector<Unit>) {
        flow.collect(InitViewClick7Collector(collector, view, activity))
    }
}
