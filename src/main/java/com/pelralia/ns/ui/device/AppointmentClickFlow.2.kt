package com.pelralia.ns.ui.device

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AppointmentClickFlow(
    private val upstream: Flow<Unit>,
    private val view: View,
    private val activity: DevicePanelProduct02Activity
) : Flow<Unit> {

    /**
     * A fresh collector is made per collect, so the jump or toast happens before the downstream
     * emission.
     */
    override suspend fun collect(collector: FlowCollector<Unit>) {
        upstream.collect(AppointmentClickCollector<Unit>(collector, view, activity))
    }
}
