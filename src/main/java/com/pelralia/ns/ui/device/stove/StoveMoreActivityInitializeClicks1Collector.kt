package com.pelralia.ns.ui.device.stove

import android.content.Intent
import android.view.View

import com.pelralia.ns.ui.device.DeviceNameActivity

import kotlinx.coroutines.flow.FlowCollector

/**
 * Per-click step: opens the name editor, then forwards the click downstream.
 */
fun FlowCollector<Unit>.initializeClicks1(
    view: View,
    activity: StoveMoreActivity,
    name:String,mac:String,productKey:String
) = object : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Launched through the activity's result launcher so the edit result returns to it;
        // launching is only valid after that launcher was registered.
        activity.editNameActivityResultContract.launch(Intent(activity,DeviceNameActivity::class.java).apply {
            putExtras(DeviceNameActivity.jumpFromStoveBundle(name,mac,productKey))
        })
        // Forwarded after launching, so downstream collectors see the click only once navigation
        // has been requested.
        this@initializeClicks1.emit(Unit)
    }
}
