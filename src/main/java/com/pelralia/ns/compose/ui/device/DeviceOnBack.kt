/*
 * Back callback that finishes the hosting activity, leaving the whole device screen.
 */
package com.pelralia.ns.compose.ui.device

internal class DeviceOnBack(private val activity: DeviceComposeActivity) : () -> Unit {

    override fun invoke() {
        activity.finish()
    }
}
