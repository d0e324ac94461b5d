package com.pelralia.ns.ui.device.stove

import android.view.View

import kotlinx.coroutines.flow.FlowCollector

fun FlowCollector<Unit>.initializeClicks2(
    view: View,
    activity: StoveMoreActivity,
    productKey:String
) = object : FlowCollector<Unit> {
    // Navigation runs before the click is passed on downstream.
    override suspend fun emit(value: Unit) {
        // Only the product key is passed on; no device name or MAC.
        StoveServiceTimeActivity.jump(activity,productKey)
        this@initializeClicks2.emit(Unit)
    }
}
