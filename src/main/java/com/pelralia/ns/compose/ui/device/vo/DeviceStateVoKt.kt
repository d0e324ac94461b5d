/*
 * Converts progress between an offset from the minimum and an actual value, maps UiStatus to a
 * text color, and tests TipsData for emptiness by equality with EMPTY.
 */
@file:JvmName("DeviceStateVoKt")

package com.pelralia.ns.compose.ui.device.vo

import com.pelralia.ns.compose.theme.app_textColor_333333
import com.pelralia.ns.compose.theme.app_textColor_999999
import com.pelralia.ns.ui.device.elect.vo.UiStatus

/**
 * 进度条的最新的值，相对于[min]
 */
val ProgressData.progressValue: Int
    get() = tmp - min

@Deprecated(message = "123")
fun UiStatus.textColor() = when (this) {
    UiStatus.OffLine -> app_textColor_999999
    UiStatus.PowerOff -> app_textColor_333333
    UiStatus.PowerOn -> app_textColor_333333
}


/**
 * 根据[min]把[progress]换算为实际值
 */
fun progress2Tmp(min: Float, progress: Float): Float {
    // This is the inverse of progressValue: min 30 and progress 5 give 35.
    return progress + min
}

fun TipsData.isEmpty(): Boolean = this == TipsData.EMPTY
