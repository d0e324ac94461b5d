/*
 * Singleton state for a device that is online and switched on.
 */
package com.pelralia.ns.compose.ui.device.vo

object OnLineSwitchOn : DeviceStatus {
    override fun getOnLine(): DeviceOnLine = DeviceOnLine.ON
    override fun getSwitch(): DeviceSwitch = DeviceSwitch.ON
}
