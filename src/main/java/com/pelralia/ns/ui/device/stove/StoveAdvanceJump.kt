package com.pelralia.ns.ui.device.stove

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.core.os.bundleOf

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.mvi.StoveViewModel

import kotlinx.coroutines.delay

suspend fun jumpToStoveAdvance(
    device: StoveDevice,
    context: Context,
    fromMessage: Boolean,
) {
    // The current device is set before the 50 ms pause and the start time, so both happen after
    // the device is in place.
    StoveViewModel.initCurrentDevice(device)
    delay(50)
    StoveActivity.times = System.currentTimeMillis()
    LogUtil.e("jump ", "_xpl_")
    val bundle = bundleOf("_from_message" to fromMessage)
    if (context is Activity) {
        val intent = Intent(context, StoveAdvanceActivity::class.java)
        intent.putExtras(bundle)
        if (fromMessage) {
            // Assigning flags replaces any flags the intent already had.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        context.startActivity(intent)
    } else {
        val intent = Intent(context, StoveAdvanceActivity::class.java)
        intent.putExtras(bundle)
        // Starting from a non-activity context needs a new task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (fromMessage) {
            // This assignment overwrites the flag added above, so NEW_TASK is repeated here to
            // keep it.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        context.startActivity(intent)
    }
}
