/*
 * Wraps a click flow so that each click passes through InitViewClicks1Collector, which acts on the
 * activity before Unit is forwarded downstream.
 */
package com.pelralia.ns.ui.device

import android.view.View

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InitViewClicks1(
    private val flow: Flow<Unit>,
    private val view: View,
    private val activity: DevicePanelProduct02Activity
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        flow.collect(InitViewClicks1Collector(collector, view, activity))
    }
}
