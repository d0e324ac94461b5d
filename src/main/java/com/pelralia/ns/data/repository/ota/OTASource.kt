package com.pelralia.ns.data.repository.ota

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.module.mqtt.data.ota.OtaDetail
import com.pelralia.ns.data.module.mqtt.manager.AbsMqttManager

/**
 * ota信息数据源接口：HTTP 检查/上报 (OTA 服务器) 与 MQTT 下发升级地址 (设备)
 */
interface OTASource {

    /**
     * Asks the OTA server for a firmware newer than [version]; null when the server has no data.
     */
    suspend fun checkUpdate(
        deviceId: String, version: String,
        projectId: String, productId: String, projectKey: String,
        productKey: String, productModel: String, hardwareModel: String
    ): OtaDetail?

    /**
     * Same check through the v2 endpoint.
     */
    suspend fun checkUpdateV2(
        deviceId: String, version: String,
        projectId: String, projectKey: String
    ): OtaDetail?

    /**
     * Publishes [url] to the device under the property [key].
     */
    suspend fun send2Device(
        device: Device, key: String, url: String, mqttManager: AbsMqttManager
    ): Boolean

    /**
     * Reports the upgrade result of [deviceId] at [version] to the OTA server.
     */
    suspend fun updateState(
        buildId: Int,
        deviceId: String, version: String, productId: String, productKey: String
    ): Boolean
}
