package com.pelralia.ns.ui.device.stove

import android.view.View

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps the click flow so each click opens the firmware update screen before being forwarded
 * downstream.
 */
fun Flow<Unit>.initializeClicks5(
    view: View, activity:StoveMoreActivity,productKey:String
) = object : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        this@initializeClicks5.collect(
            collector.initializeClicks5(view, activity, productKey)
        )
    }
}
