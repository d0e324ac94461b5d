package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.repository.ota.checkUpdateExt
import com.pelralia.ns.ui.device.stove.data.OtaData

private suspend fun ElectHeatingViewModel.checkOta(device: Device, version: String): OtaData {
    // A null result and a false result flag both mean latest; only a true flag gives Upgrade.
    return when (val result = checkUpdateExt(otaManager, device, version)) {
        null -> OtaData.Latest(version)
        else -> {
            if (result.result) {
                OtaData.Upgrade(version, result)
            } else {
                OtaData.Latest(version)
            }
        }
    }
}
