/*
 * Singleton state for a device that is offline and switched off.
 */
package com.pelralia.ns.compose.ui.device.vo

object OffLineSwitchOff : DeviceStatus {
    override fun getOnLine(): DeviceOnLine = DeviceOnLine.OFF
    override fun getSwitch(): DeviceSwitch = DeviceSwitch.OFF
}
