/*
 * Boolean check that is true only when the wrapped device's onLine equals Online.Off.
 */
package com.pelralia.ns.ui.device.stove

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.Online

class CheckDeviceOffline(
    private val device: Device
) : () -> Boolean {
    override operator fun invoke(): Boolean = device.onLine == Online.Off
}
