package com.pelralia.ns.ui.device.stove

import android.view.View

import kotlinx.coroutines.flow.FlowCollector

class StoveLeftModeClickCollector(
    private val downstream: FlowCollector<Unit>,
    private val view: View,
    private val activity: StoveActivity,
) : FlowCollector<Unit> {
    /**
     * The LEFT mode animation starts before the click goes downstream, so later stages run after
     * the switch has begun.
     */
    override suspend fun emit(value: Unit) {
        StoveActivity.UiMode.LEFT.apply {
            activity.refreshUIModeAnimator(
                this, "debug"
            )
        }
        downstream.emit(value)
    }
}
