package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.module.mqtt.manager.AbsMqttManager

private class StoveOtaSendResult(
    private val isNewApi: Boolean,
    private val model: StoveOtaViewModel,
    private val device: Device,
    private val mqttManager: AbsMqttManager,
    private val url: String
) {
    suspend fun send(): Boolean {
        // The new API sends without the url. Either way the manager's result is returned as the
        // send outcome.
        return when (isNewApi) {
            false -> model.otaManager
                .send2Device(device, url, mqttManager)
            true -> model.otaManager.send2DeviceV2(
                device,
                mqttManager
            )
        }

    }
}
