/*
 * Pairs one device feature with its display state; defaults are offline and off, closed,
 * clickable, not right.
 */
package com.pelralia.ns.compose.ui.device.vo

data class BottomActionData(
    val deviceFeature: DeviceFeatureData,
    val uiStatus: DeviceStatus = OffLineSwitchOff,
    val open: Boolean = false,
    val clickEnable: Boolean = true,
    val right: Boolean = false,
)
