/*
 * Wraps an upstream click flow so that each collection routes every value through a fresh
 * AppointmentClickCollector before it reaches the downstream collector.
 */
package com.pelralia.ns.ui.device

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AppointmentClickFlow(
    private val flow: Flow<Unit>,
    private val view: View,
    private val activity: DevicePanelActivity
):Flow<Unit> {

    override suspend fun collect(collector: FlowCollector<Unit>) {
        flow.collect(AppointmentClickCollector(collector, view, activity))
    }
}
