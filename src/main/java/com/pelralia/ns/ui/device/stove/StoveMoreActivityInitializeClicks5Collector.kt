package com.pelralia.ns.ui.device.stove

import android.view.View

import com.pelralia.ns.data.model.AppType

import kotlinx.coroutines.flow.FlowCollector

fun FlowCollector<Unit>.initializeClicks5(
    view: View,
    activity: StoveMoreActivity,
    productKey:String
) = object : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // The app type is fixed to HeatingStove here, whatever the product key says.
        StoveOTAActivity.jump(activity, AppType.HeatingStove, productKey)
        this@initializeClicks5.emit(Unit)
    }
}
