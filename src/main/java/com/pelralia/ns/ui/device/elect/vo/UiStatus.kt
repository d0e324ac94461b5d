/*
 * Gives a device three display states: powered on, powered off, or offline with no data.
 */
package com.pelralia.ns.ui.device.elect.vo

import kotlin.random.Random

/**
 * Because the interface is sealed, a when over these three objects needs no else branch.
 */
sealed interface UiStatus {
    // 所有数据都正常，开机状态
    object PowerOn : UiStatus

    // 所有数据都正常，关机状态
    object PowerOff : UiStatus

    // 无数据
    object OffLine : UiStatus

    companion object {
        fun random(): UiStatus {
            return when (Random.nextInt(3)) {
                1 -> PowerOn
                2 -> PowerOff
                3 -> OffLine
                else -> OffLine
            }
        }

    }
}
