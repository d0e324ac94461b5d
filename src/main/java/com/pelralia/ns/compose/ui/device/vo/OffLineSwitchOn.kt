/*
 * Singleton state for a device that is offline yet switched on.
 */
package com.pelralia.ns.compose.ui.device.vo

object OffLineSwitchOn : DeviceStatus {
    override fun getOnLine(): DeviceOnLine = DeviceOnLine.OFF
    override fun getSwitch(): DeviceSwitch = DeviceSwitch.ON
}
