package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.module.mqtt.manager.NorMqttManager

internal class SendUpgradeUrl(
    private val viewModel: StoveOtaViewModel,
    private val device: Device,
    private val url: String,
    private val mqttManager: NorMqttManager
) {
    /**
     * Always returns true; an exception from send2Device propagates instead.
     */
    suspend fun execute(): Boolean {
        viewModel.otaManager.send2Device(device, url, mqttManager)
        return true
    }
}
