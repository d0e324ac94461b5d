/*
 * Singleton state for a device that is online but switched off.
 */
package com.pelralia.ns.compose.ui.device.vo

object OnLineSwitchOff : DeviceStatus {
    override fun getOnLine(): DeviceOnLine = DeviceOnLine.ON
    override fun getSwitch(): DeviceSwitch = DeviceSwitch.OFF
}
