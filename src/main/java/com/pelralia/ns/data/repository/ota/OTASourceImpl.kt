/*
 * Fetches OTA update details and reports update results over HTTP through a lazily built Retrofit
 * service, and pushes an update URL to a device over MQTT. Each HTTP request is signed with an MD5
 * of the device id followed by a key. A response whose success flag is false is turned into an
 * ApiException carrying its error code and message. Hosts come from system properties, with
 * built-in fallbacks when a property is unset.
 */
package com.pelralia.ns.data.repository.ota

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.ApiException
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.StringProperty
import com.pelralia.ns.data.module.http.provideOKHttpClient
import com.pelralia.ns.data.module.http.provideRetrofit
import com.pelralia.ns.data.module.http.service.OTAService
import com.pelralia.ns.data.module.mqtt.data.ota.OtaDetail
import com.pelralia.ns.data.module.mqtt.data.ota.convert
import com.pelralia.ns.data.module.mqtt.manager.AbsMqttManager
import com.pelralia.ns.data.module.mqtt.manager.publishProperty
import com.pelralia.ns.util.Md5Util
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * ota信息数据源接口实现
 */
class OTASourceImpl : OTASource {

    /**
     * 用于创建Retrofit的OkHttpClient
     */
    private val httpClient: OkHttpClient by lazy {
        // Created on first access and then shared, both by retrofit below and by the per-call
        // Retrofit built in checkUpdateV2.
        provideOKHttpClient()
    }

    private val retrofit: Retrofit by lazy {
        // HOST is read only once, when retrofit is first needed, so later changes to the system
        // property do not reach otaService.
        provideRetrofit(httpClient, HOST)
    }

    private val otaService: OTAService by lazy {
        retrofit.create(OTAService::class.java)
    }

    override suspend fun checkUpdate(
        deviceId: String, version: String,
        projectId: String, productId: String, projectKey: String,
        productKey: String, productModel: String, hardwareModel: String
    ): OtaDetail? {
        try {
            // 设备接口的结果不使用，失败时忽略
            val signature2 = createDeviceSignature(
                deviceId,
                productKey
            )
            // This request is awaited before the app request, so its latency adds to every
            // checkUpdate call even though its result is discarded.
            val result2 = otaService.detailDevice(
                deviceId = deviceId,
                productId = productId,
                signature = signature2,
                version = version,
                productModel = productModel,
                hardwareModel = hardwareModel
            )
        } catch (e: Throwable) {
        }

        /**
         * 根据deviceId、projectKey生成MD5签名
         */
        val signature = createAppSignature(
            deviceId,
            projectKey
        )
        // This request is signed with projectKey, while the device request above is signed with
        // productKey.
        val result = otaService.detail(
            deviceId = deviceId,
            projectId = projectId,
            signature = signature,
            version = version,
        )
        if (result.success.not()) {
            // A missing error code is reported as -1.
            throw ApiException(
                result.errorCode ?: -1,
                result.msg
            )
        }
        val data = result.data
        // A successful response without data gives null rather than an exception.
        return data?.convert()
    }

    override suspend fun checkUpdateV2(
        deviceId: String, version: String,
        projectId: String, projectKey: String
    ): OtaDetail? {
        // A new Retrofit and service are built on every call. While DEBUG_F_OTA_HOST is false this
        // targets HOST, read fresh each time.
        val retrofitDev = provideRetrofit(httpClient, if (DEBUG_F_OTA_HOST) HOST_DEV else HOST)
        val otaServiceDev = retrofitDev.create(OTAService::class.java)

        val signature2 = createAppSignature(
            deviceId,
            projectKey
        )
        // projectId is sent as the productId argument, and the signature uses projectKey.
        val result2 = otaServiceDev.detailDeviceV2(
            deviceId = deviceId,
            productId = projectId,
            signature = signature2,
            version = version
        )
        if (result2.success.not()) {
            throw ApiException(
                result2.errorCode ?: -1,
                result2.msg
            )
        }
        val data = result2.data
        return data?.convert()
    }

    /**
     * The result is whatever publishProperty returns for this device and property.
     */
    override suspend fun send2Device(
        device: Device, key: String, url: String, mqttManager: AbsMqttManager
    ): Boolean {
        // The url is published as a string property under the given key.
        return mqttManager.publishProperty(
            device,
            StringProperty(key, url)
        )
    }

    override suspend fun updateState(
        buildId: Int,
        deviceId: String, version: String, productId: String, productKey: String
    ): Boolean {
        val signature = createDeviceSignature(
            deviceId,
            productKey
        )
        // buildId is sent as the result argument.
        val result = otaService.update(
            result = buildId,
            deviceId = deviceId,
            signature = signature,
            productId = productId,
            version = version
        )
        if (result.success.not()) {
            throw ApiException(
                result.errorCode,
                result.msg
            )
        }

        // Reached only on success, so the method never returns false and signals failure only by
        // throwing.
        return true
    }

    companion object {
        private const val TAG = "OTASourceImpl"
        private const val DEBUG_F_OTA_HOST = false
        /**
         * The getter runs on each access, so the property is looked up every time HOST is read.
         */
        private val HOST get() = System.getProperty("ns.ota.url") ?: "https://fota.vendor.example/"
        private val HOST_DEV get() = System.getProperty("ns.ota.dev.url") ?: "https://fota-test.vendor.example/"
    }

    private fun logInfo(info: String) {
        LogUtil.i(TAG, info)
    }

    /**
     * 生成签名：MD5(deviceId + 字段)
     */
    private fun createAppSignature(deviceId: String, signKey: String): String {
        // The two strings are joined with no separator; for example, deviceId "abc" and key "k"
        // are hashed as "abck".
        return Md5Util.encodeMD5("$deviceId$signKey")
    }

    /**
     * 生成签名：MD5(deviceId + 字段)
     * 和createAppSignature()相同
     */
    private fun createDeviceSignature(deviceId: String, signKey: String): String {
        return Md5Util.encodeMD5("$deviceId$signKey")
    }
}
