/*
 * Adapts a click flow so that every click is routed through InitViewLambda16Clicks1Collector,
 * which may open the error screen before passing Unit on.
 */
package com.pelralia.ns.ui.device

import android.view.View

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InitViewLambda16Clicks1(
    private val flow: Flow<Unit>,
    private val view: View,
    private val activity: DevicePanelProduct02Activity
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        flow.collect(InitViewLambda16Clicks1Collector(collector, view, activity))
    }
}
