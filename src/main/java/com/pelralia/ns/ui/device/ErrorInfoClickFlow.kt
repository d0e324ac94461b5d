/*
 * Wraps an upstream flow so that each collection sends every click through a fresh
 * ErrorInfoClickCollector before the downstream collector receives it.
 */
package com.pelralia.ns.ui.device

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ErrorInfoClickFlow(
    private val flow: Flow<Unit>,
    private val view: View,
    private val activity: DevicePanelActivity
): Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        flow.collect(ErrorInfoClickCollector(collector, view, activity))
    }
}
