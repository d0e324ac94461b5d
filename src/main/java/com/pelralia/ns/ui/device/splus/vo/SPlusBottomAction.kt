/*
 * Bottom action button: its feature, status and whether taps are allowed.
 */
package com.pelralia.ns.ui.device.splus.vo

import com.pelralia.ns.ui.device.elect.vo.UiStatus

data class SPlusBottomAction(
    val feature: SPlusDeviceFeature,
    val status: UiStatus,
    val clickEnable: Boolean
)
