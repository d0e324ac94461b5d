package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.repository.ota.checkUpdateExt
import com.pelralia.ns.ui.device.stove.data.OtaData
import kotlin.jvm.internal.Ref

/**
 * A null detail and a false result both give Latest; only a true result gives Upgrade carrying the
 * detail.
 */
internal suspend inline fun StoveViewModel.checkOtaResult(device: Device, version: Ref.ObjectRef<String>): OtaData {
    val otaDetail = checkUpdateExt(this.otaManager, device, version.element)
    return if (otaDetail == null) {
        OtaData.Latest(version.element)
    } else if (otaDetail.result) {
        OtaData.Upgrade(version.element, otaDetail)
    } else {
        // 没有升级，当做最新版本处理
        OtaData.Latest(version.element)
    }
}
