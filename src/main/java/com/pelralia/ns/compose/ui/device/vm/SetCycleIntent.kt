package com.pelralia.ns.compose.ui.device.vm

import com.pelralia.ns.data.module.devicemanager.SPlusProps

internal suspend fun setCycleIntent(
    intent: DeviceComposeContract.Intent,
): Boolean {
    // The caller must pass SetCycle; any other intent throws ClassCastException.
    val intent = intent as DeviceComposeContract.Intent.SetCycle
    return DeviceComposeViewModel.deviceManager.publish(
        SPlusProps.generateCycleForDown(intent.param)
    )
}
