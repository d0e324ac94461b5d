package com.pelralia.ns.ui.device.stove

import android.view.View

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps the click flow so each click opens the device info screen before reaching the downstream
 * collector.
 */
fun Flow<Unit>.initializeClicks3(
    view: View, activity:StoveMoreActivity,productKey:String
) = object : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        this@initializeClicks3.collect(
            collector.initializeClicks3(view, activity,productKey)
        )
    }
}
