/*
 * Wraps an upstream Unit flow so that each event passes through ZenJiaClickCollector's toggle
 * before it reaches the collector given to collect.
 */
package com.pelralia.ns.ui.device

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ZenJiaClickFlow(
    private val upstream: Flow<Unit>,
    private val view: View,
    private val activity: DevicePanelProduct02Activity
) : Flow<Unit> {

    override suspend fun collect(collector: FlowCollector<Unit>) {
        upstream.collect(ZenJiaClickCollector<Unit>(collector, view, activity))
    }
}
