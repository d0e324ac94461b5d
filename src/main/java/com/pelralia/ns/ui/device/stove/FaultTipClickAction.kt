/*
 * Opens the error info screen for the held fault value when invoked, passing the device's parsed
 * product key, or an empty string if none resolves.
 */
package com.pelralia.ns.ui.device.stove

import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.ui.device.ErrorInfoActivity

internal class FaultTipClickAction(
        private val activity: StoveAdvanceActivity,
        private val value: Int
) : () -> Unit {

    override fun invoke() {
        val device = activity.tryGetDevice()
        ErrorInfoActivity.jump(activity, value, device?.device?.let { it.parseProduct() }?.key ?: "")
    }
}
