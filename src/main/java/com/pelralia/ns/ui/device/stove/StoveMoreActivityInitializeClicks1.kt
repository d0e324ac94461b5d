package com.pelralia.ns.ui.device.stove

import android.view.View

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps the upstream click flow so every click first runs the edit-name navigation, then reaches
 * the original collector.
 */
fun Flow<Unit>.initializeClicks1(
    view: View, activity:StoveMoreActivity,name:String,mac:String,productKey:String
) = object : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        this@initializeClicks1.collect(
            collector.initializeClicks1(view, activity,name,mac,productKey)
        )
    }
}
