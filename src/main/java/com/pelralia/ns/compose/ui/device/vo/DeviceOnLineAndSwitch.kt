/*
 * Turns DeviceSwitch, DeviceOnLine and the four DeviceStatus cases into booleans, text colors and
 * a label. Each when lists every status case with no else, so adding a case stops compiling until
 * each mapping here handles it.
 */
package com.pelralia.ns.compose.ui.device.vo

import androidx.compose.ui.graphics.Color
import com.pelralia.ns.compose.theme.app_textColor_333333
import com.pelralia.ns.compose.theme.app_textColor_666666
import com.pelralia.ns.compose.theme.app_textColor_999999

inline val DeviceSwitch.value: Boolean get() = this == DeviceSwitch.ON
inline val DeviceOnLine.value: Boolean get() = this == DeviceOnLine.ON

/**
 * True only when the device is both online and switched on; enabledWithSwitch needs only the
 * online part.
 */
inline val DeviceStatus.enabled:Boolean
get() = when (this) {
    OffLineSwitchOff -> false
    OffLineSwitchOn -> false
    OnLineSwitchOff -> false
    OnLineSwitchOn -> true
}

/**
 * Same truth table as isOnline: the switch is ignored, so an online device that is off still
 * counts.
 */
inline val DeviceStatus.enabledWithSwitch:Boolean
    get() = when (this) {
        OffLineSwitchOff -> false
        OffLineSwitchOn -> false
        OnLineSwitchOff -> true
        OnLineSwitchOn -> true
    }

/**
 * Offline uses 999999 whatever the switch; online-off uses 666666 and online-on uses 333333.
 */
fun DeviceStatus.calculateTextColorCommon(): Color {

    return when (this) {
        OffLineSwitchOff -> app_textColor_999999
        OffLineSwitchOn -> app_textColor_999999
        OnLineSwitchOff -> app_textColor_666666
        OnLineSwitchOn -> app_textColor_333333
    }

}

/**
 * Reads only the switch half, so OffLineSwitchOn gives true even though the device is offline.
 */
fun DeviceStatus.isSwitchOn():Boolean{
   return when (this) {
        OffLineSwitchOff -> false
        OffLineSwitchOn -> true
        OnLineSwitchOff -> false
        OnLineSwitchOn -> true
    }
}

fun DeviceStatus.isOnline():Boolean{
    return when (this) {
        OffLineSwitchOff -> false
        OffLineSwitchOn -> false
        OnLineSwitchOff -> true
        OnLineSwitchOn -> true
    }
}

/**
 * Label names the online state first, then the power state, e.g. OnLineSwitchOn gives 在线-开机.
 */
val DeviceStatus.desc:String
get() {
    return when (this) {
        OffLineSwitchOff -> "离线-关机"
        OffLineSwitchOn -> "离线-开机"
        OnLineSwitchOff -> "在线-关机"
        OnLineSwitchOn -> "在线-开机"
    }
}
