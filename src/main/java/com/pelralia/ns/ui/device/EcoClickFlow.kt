/*
 * Decorates an upstream click flow so that every value first passes through an EcoClickCollector
 * bound to the same view and activity.
 */
package com.pelralia.ns.ui.device

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EcoClickFlow(
    private val flow: Flow<Unit>,
    private val view: View,
    private val activity: DevicePanelActivity
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        flow.collect(EcoClickCollector(collector, view, activity))
    }
}
