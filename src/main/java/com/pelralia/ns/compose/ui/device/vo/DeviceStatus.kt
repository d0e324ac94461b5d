/*
 * Describes a device state as an online flag plus a switch flag, and random returns one of four
 * fixed objects.
 */
package com.pelralia.ns.compose.ui.device.vo

import kotlin.random.Random

/**
 * 所有设备状态，用来区分
 */
sealed interface DeviceStatus {

    fun getOnLine(): DeviceOnLine
    fun getSwitch(): DeviceSwitch

    companion object {
        fun random(): DeviceStatus {
            // The bound is the product of both enum sizes, and any index above 3 reaches the error
            // branch.
            val i: Int = Random.nextInt(DeviceOnLine.values().size * DeviceSwitch.values().size)
            return when (i) {
                0 -> OnLineSwitchOn
                1 -> OnLineSwitchOff
                2 -> OffLineSwitchOn
                3 -> OffLineSwitchOff
                else -> error("DeviceStatus::random 超出范围$i")
            }
        }
    }
}
