package com.pelralia.ns.ui.device.stove

import android.view.View

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Same wrapping as the first click handler, but routes each click to the service-time screen.
 */
fun Flow<Unit>.initializeClicks2(
    view: View, activity:StoveMoreActivity,productKey:String
) = object : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        this@initializeClicks2.collect(
            collector.initializeClicks2(view, activity,productKey)
        )
    }
}
