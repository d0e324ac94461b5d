package com.pelralia.ns.compose.ui.device.vm

import com.pelralia.ns.data.module.devicemanager.SPlusProps

internal class OtaDownPublisher(private val isNewApi: Boolean) {
    /**
     * Throws unless the new API is used, rather than returning false. The result is whether
     * publish succeeded.
     */
    suspend fun run(): Boolean {
        if (!isNewApi) throw IllegalStateException("compose ota version 暂不支持")
        return DeviceComposeViewModel.deviceManager.publish(SPlusProps.generateFOTAForDown())
    }
}
