package com.pelralia.ns.compose.ui.device.vm

import com.pelralia.ns.data.module.devicemanager.SPlusProps

internal suspend fun setTempIntent(
    intent: DeviceComposeContract.Intent,
): Boolean {
    // The caller must pass SetTemp; any other intent throws ClassCastException.
    val intent = intent as DeviceComposeContract.Intent.SetTemp
    return  DeviceComposeViewModel.deviceManager.publish(
        SPlusProps.generateTemperatureForDown(intent.param)
    )
}
