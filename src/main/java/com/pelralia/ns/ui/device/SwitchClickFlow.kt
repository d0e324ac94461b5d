/*
 * Wraps an upstream Unit flow so that each element passes through SwitchClickCollector, which
 * sends the switch intent.
 */
package com.pelralia.ns.ui.device

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SwitchClickFlow(
    private val flow: Flow<Unit>,
    private val view: View,
    private val activity: DevicePanelActivity,
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        // A new wrapper is built on every collect call.
        flow.collect(SwitchClickCollector(collector, view, activity))
    }

}
