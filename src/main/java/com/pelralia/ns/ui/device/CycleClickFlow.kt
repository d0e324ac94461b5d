/*
 * Each collect subscribes upstream once, using a new CycleClickCollector that wraps the given
 * downstream collector.
 */
package com.pelralia.ns.ui.device

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CycleClickFlow(
    private val flow: Flow<Unit>,
    private val view: View,
    private val activity: DevicePanelActivity
): Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        flow.collect(CycleClickCollector(collector, view, activity))
    }
}
