/*
 * Pairs one indicator with a status and open flag; defaults are offline-off and closed.
 */
package com.pelralia.ns.compose.ui.device.vo

data class CenterIndicatorData(
    val indicator: DeviceIndicatorData,
    val uiStatus: DeviceStatus = OffLineSwitchOff,
    val open: Boolean = false,
)
