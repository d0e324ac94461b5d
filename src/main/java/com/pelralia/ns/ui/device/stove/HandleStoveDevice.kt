/*
 * Returns at once when the device is null; otherwise does nothing.
 */
package com.pelralia.ns.ui.device.stove

import com.pelralia.ns.ui.device.stove.data.StoveDevice

suspend fun handleStoveDevice(
    device: StoveDevice?
) {
    device ?: return
}
