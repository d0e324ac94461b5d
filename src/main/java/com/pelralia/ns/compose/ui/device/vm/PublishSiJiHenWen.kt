package com.pelralia.ns.compose.ui.device.vm

import com.pelralia.ns.data.module.devicemanager.SPlusProps

/**
 * 处理设置四季恒温指令
 */
internal suspend fun publishSiJiHenWen(intent: DeviceComposeContract.Intent): Boolean {
    // The cast throws if any other intent is routed here, so only SetSiJiHenWen may arrive.
    val param = (intent as DeviceComposeContract.Intent.SetSiJiHenWen).param
    return DeviceComposeViewModel.deviceManager.publish(SPlusProps.generateSiJiHengWenForDown(param))
}
