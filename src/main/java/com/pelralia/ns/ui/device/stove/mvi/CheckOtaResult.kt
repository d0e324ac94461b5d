package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.repository.ota.checkUpdateExt
import com.pelralia.ns.ui.device.stove.data.OtaData

private suspend fun StoveAdvanceViewModel.checkOtaResult(device: Device, version: String): OtaData {
    val result = otaManager.checkUpdateExt(device, version)
    // A null check result or a false result both yield Latest; only a true result yields Upgrade.
    return if (result == null) {
        OtaData.Latest(version)
    } else {
        if (result.result) {
            OtaData.Upgrade(version, result!!)
        } else {
            OtaData.Latest(version)
        }
    }
}
