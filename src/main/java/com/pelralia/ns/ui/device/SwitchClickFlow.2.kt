package com.pelralia.ns.ui.device

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SwitchClickFlow(
    private val upstream: Flow<Unit>,
    private val view: View,
    private val activity: DevicePanelProduct02Activity
) : Flow<Unit> {

    /**
     * Every collect creates its own collector, so no state is shared between collections.
     */
    override suspend fun collect(collector: FlowCollector<Unit>) {
        upstream.collect(SwitchClickCollector<Unit>(collector, view, activity))
    }
}
