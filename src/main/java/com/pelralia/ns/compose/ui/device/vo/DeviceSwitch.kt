package com.pelralia.ns.compose.ui.device.vo

/**
 * ON：设备开机
 * OFF: 设备关机
 */
enum class DeviceSwitch {
    /**
     * There are only two switch states, and DeviceStatus.random depends on this count.
     */
    ON, OFF
}
