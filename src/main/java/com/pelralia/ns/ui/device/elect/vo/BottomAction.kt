/*
 * Describes one bottom action: its feature, the device's UI status and whether it can be clicked.
 */
package com.pelralia.ns.ui.device.elect.vo

data class BottomAction(
    val feature: DeviceFeature,
    val status: UiStatus,
    val clickEnable: Boolean, //可点击
)
