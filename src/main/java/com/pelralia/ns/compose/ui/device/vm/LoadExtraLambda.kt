package com.pelralia.ns.compose.ui.device.vm

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.repository.ota.checkUpdateExt
import com.pelralia.ns.ui.device.stove.data.OtaData

suspend fun loadExtra(model: DeviceComposeViewModel, device: Device, version: String): OtaData {
    val checkResult = checkUpdateExt(model.otaManager, device, version)

    // 无检测结果，则Latest
    if (null == checkResult) return OtaData.Latest(version)

    val t = checkResult
    // Only a non-null result with result true means an upgrade. Anything else reports the current
    // version as latest.
    return if (t.result) {
        // 检测到新的版本
        OtaData.Upgrade(version, t)
    } else {
        OtaData.Latest(version)
    }
}
