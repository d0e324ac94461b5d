package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.repository.ota.checkUpdateExt2
import com.pelralia.ns.ui.device.stove.data.OtaData

suspend fun StoveOtaViewModel.checkOtaResultReShuiQi(device: Device, version: String): OtaData {
    // Same rule as checkOtaResult, but the lookup also takes _product; null or a false result
    // means no upgrade.
    val detail = otaManager.checkUpdateExt2(device, version, _product)
    return if (detail == null) {
        OtaData.Latest(version)
    } else {
        if (detail.result) OtaData.Upgrade(version, detail)
        else OtaData.Latest(version)
    }
}
