/*
 * Wraps a click flow so that each click passes through InitViewLambda16Clicks3Collector, which
 * toggles eco mode, before Unit is emitted downstream.
 */
package com.pelralia.ns.ui.device

import android.view.View

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InitViewLambda16Clicks3(
    private val flow: Flow<Unit>,
    private val view: View,
    private val activity: DevicePanelProduct02Activity
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        flow.collect(InitViewLambda16Clicks3Collector(collector, view, activity))
    }
}
