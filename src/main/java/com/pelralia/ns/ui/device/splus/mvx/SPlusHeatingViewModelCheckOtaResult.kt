package com.pelralia.ns.ui.device.splus.mvx

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.repository.ota.checkUpdateExt
import com.pelralia.ns.ui.device.stove.data.OtaData

private suspend fun SPlusHeatingViewModel.checkOtaResult(
    device: Device,
    version: String,
): OtaData {
    val ext = checkUpdateExt(otaManager, device, version)
    // A null check result and a false one both report Latest; only a true result offers Upgrade.
    return when {
        ext == null -> OtaData.Latest(version)
        ext.result -> OtaData.Upgrade(version, ext)
        else -> OtaData.Latest(version)
    }
}
