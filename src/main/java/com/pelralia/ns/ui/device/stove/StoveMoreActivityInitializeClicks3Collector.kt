package com.pelralia.ns.ui.device.stove

import android.view.View

import com.pelralia.ns.ui.device.DeviceInfoActivity

import kotlinx.coroutines.flow.FlowCollector

fun FlowCollector<Unit>.initializeClicks3(
    view: View,
    activity: StoveMoreActivity,
    productKey:String
) = object : FlowCollector<Unit> {
    // Opens device info, then forwards the click; a failure in navigation stops the forward.
    override suspend fun emit(value: Unit) {
        DeviceInfoActivity.jump(activity,productKey)
        this@initializeClicks3.emit(Unit)
    }
}
