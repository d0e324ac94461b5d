/*
 * Wraps a downstream collector so that each click event may trigger a request to load the go-out
 * time, then passes the event on unchanged.
 */
package com.pelralia.ns.ui.device.stove

import android.view.View
import com.pelralia.ns.data.module.mqtt.debugPointForDeleteOffLineCheck
import com.pelralia.ns.ui.device.stove.mvi.StoveContract
import kotlinx.coroutines.flow.FlowCollector

internal class InitViewClick5Collector(
        private val downstream: FlowCollector<Unit>,
        private val view: View,
        private val activity: StoveAdvanceActivity
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        // The guard comes from debugPointForDeleteOffLineCheck, given one lambda returning false
        // and one returning the negated pre-action check, and the intent is sent only when its
        // result is false.
        if (!debugPointForDeleteOffLineCheck({ false }) {
                    !activity.checkBeforeDoAction()
                }) {
            activity.viewModel.sendIntent(StoveContract.Intent.LoadGoOutTime)
        }
        downstream.emit(value)
    }
}
