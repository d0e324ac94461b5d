package com.pelralia.ns.compose.ui.device.vm

import com.pelralia.ns.data.module.devicemanager.SPlusProps

/**
 * 处理开关机指令
 */
internal suspend fun publishSwitch(intent: DeviceComposeContract.Intent): Boolean {
    // The cast throws unless the intent is SetSwitch, so callers must route only that type.
    val param = (intent as DeviceComposeContract.Intent.SetSwitch).param
    return DeviceComposeViewModel.deviceManager.publish(SPlusProps.generateSwitchForDown(param))
}
