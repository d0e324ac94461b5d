package com.pelralia.ns.ui.device.stove

import android.view.View

import kotlinx.coroutines.flow.FlowCollector

class StoveFinishClickCollector(
    private val downstream: FlowCollector<Unit>,
    private val view: View,
    private val activity: StoveActivity,
) : FlowCollector<Unit> {
    /**
     * finish() only asks the activity to close, and the click is still passed downstream.
     */
    override suspend fun emit(value: Unit) {
        activity.finish()
        downstream.emit(value)
    }
}
