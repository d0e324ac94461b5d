package com.pelralia.ns.data.repository.ota

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.module.mqtt.data.ota.OtaDetail
import com.pelralia.ns.data.module.devicemanager.SPlusProps
import com.pelralia.ns.data.module.mqtt.manager.AbsMqttManager
import com.pelralia.ns.data.module.mqtt.tsl.Product
import com.pelralia.ns.data.module.mqtt.tsl.isNewOtaApi
import com.pelralia.ns.data.module.mqtt.tsl.kv.CommonTsl

/**
 * OTA 管理：向 OTA 服务器检查/上报 ([source])，通过 MQTT 把升级地址下发给设备。
 * 等待 otaResult 与超时由各页面的 ViewModel 负责。
 */
class OTAManager(
    val source: OTASource = OTASourceImpl(),
    private val tag: String = TAG
) {

    /**
     * Old API check for [device] at [version], signed with the app's project key.
     */
    suspend fun checkUpdate(device: Device, version: String): OtaDetail? {
        logInfo("checkUpdate mac=${device.mac} version=$version")
        return source.checkUpdate(
            deviceId = device.mac,
            version = version,
            projectId = PROJECT_ID,
            productId = device.productName,
            projectKey = PROJECT_KEY,
            productKey = PRODUCT_KEY,
            productModel = device.code,
            hardwareModel = device.schemaName
        )
    }

    /**
     * New (v2) API check for [device] at [version].
     */
    suspend fun checkUpdateV2(device: Device, version: String): OtaDetail? {
        logInfo("checkUpdateV2 mac=${device.mac} version=$version")
        return source.checkUpdateV2(
            deviceId = device.mac,
            version = version,
            projectId = PROJECT_ID,
            projectKey = PROJECT_KEY
        )
    }

    /**
     * Sends the firmware [url] to the device under its product's OTA url key (otaUrl).
     * False when the product has no such key.
     */
    suspend fun send2Device(device: Device, url: String, mqttManager: AbsMqttManager): Boolean {
        val key = CommonTsl.doAttributeForOTA(device)?.key ?: run {
            logInfo("send2Device no ota key for ${device.mac}")
            return false
        }
        logInfo("send2Device mac=${device.mac} $key=$url")
        return source.send2Device(device, key, url, mqttManager)
    }

    /**
     * New OTA API: no url goes out, only the set command {"fota":1}; the device fetches the
     * firmware itself.
     */
    suspend fun send2DeviceV2(device: Device, mqttManager: AbsMqttManager): Boolean {
        logInfo("send2DeviceV2 mac=${device.mac}")
        return mqttManager.publish(device, SPlusProps.generateFOTAForDown())
    }

    /**
     * Reports [result] (0 = upgraded) of [device] at [version] to the OTA server.
     */
    suspend fun updateState(result: Int, device: Device, version: String): Boolean {
        logInfo("updateState mac=${device.mac} result=$result version=$version")
        return source.updateState(
            buildId = result,
            deviceId = device.mac,
            version = version,
            productId = device.productName,
            productKey = PRODUCT_KEY
        )
    }

    private fun logInfo(msg: String) {
        LogUtil.i(msg, tag)
    }

    companion object {
        private const val TAG = "OTAManager"
        private const val PROJECT_ID = "PROJECT_ID"
        private const val PROJECT_KEY = "PROJECT_KEY"
        private const val PRODUCT_KEY = "PRODUCT_KEY"
    }
}

/**
 * Checks [device] at [version] with the product taken from the device.
 */
suspend fun OTAManager.checkUpdateExt(device: Device, version: String): OtaDetail? =
    checkUpdateExt2(device, version, device.parseProduct())

/**
 * Checks [device] at [version]; products on the new OTA API use the v2 endpoint.
 */
suspend fun OTAManager.checkUpdateExt2(device: Device, version: String, product: Product<*>): OtaDetail? =
    if (product.isNewOtaApi()) checkUpdateV2(device, version) else checkUpdate(device, version)

/**
 * Reports the upgrade [result] of [device] at [version].
 */
suspend fun OTAManager.updateStateByDevice(result: Int, device: Device, version: String): Boolean =
    updateState(result, device, version)
