package com.pelralia.ns.ui.device.stove

import android.view.View

import com.pelralia.ns.data.model.Device

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps the click flow with the user-setting step; the Device is captured here and its online flag
 * is read per click.
 */
fun Flow<Unit>.initializeClicks4(
    view: View, activity:StoveMoreActivity,productKey:String,device:Device
) = object : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        this@initializeClicks4.collect(
            collector.initializeClicks4(
                view,
                activity,
                productKey,
                device
            )
        )
    }
}
