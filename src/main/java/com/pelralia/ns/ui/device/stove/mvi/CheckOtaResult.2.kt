package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.repository.ota.checkUpdateExt
import com.pelralia.ns.ui.device.stove.data.OtaData

/**
 * A null detail and a detail whose result is false both report the given version as latest.
 */
suspend fun StoveOtaViewModel.checkOtaResult(device: Device, version: String): OtaData {
    val detail = otaManager.checkUpdateExt(device, version)
    return if (detail == null) {
        OtaData.Latest(version)
    } else {
        if (detail.result) OtaData.Upgrade(version, detail)
        else OtaData.Latest(version)
    }
}
