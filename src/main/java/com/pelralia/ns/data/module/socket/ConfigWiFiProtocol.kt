/*
 * Shared constants and helpers for Wi-Fi configuration. Device replies of the form bssid:code are
 * parsed into a DeviceReturn and then into a Status.Step, and runNonNaNStepBlock passes only
 * non-NaN steps to the caller's block.
 */
package com.pelralia.ns.data.module.socket

import com.pelralia.ns.base.LogUtil
import java.io.Closeable

const val WHOLE_TIME_OUT = 60 * 1000L
const val PER_TIME_OUT = 60 * 1000L

const val IP1 = "192.168.199.186"
const val PHONE_PORT = 13568

/**
 * 执行非NaN步骤
 *
 */
inline fun Status.Step.runNonNaNStepBlock(block: (Status.Step) -> Unit) {
    when (this) {
        is Status.Step.NaN -> {

        }
        else -> {
            block(this)
        }
    }
}

/**
 * 解析步骤
 *
 */
fun parseStep(deviceReturn: DeviceReturn) = parseStep(deviceReturn.bssid, deviceReturn.code)

/**
 * 解析步骤
 *
 */
fun parseStep(bssid: String, code: Int): Status.Step = when (code) {
    // Only codes 1 to 3 map to steps; any other code, including 0 or a negative number, becomes
    // NaN.
    1 -> Status.Step.P1(bssid)
    2 -> Status.Step.P2(bssid)
    3 -> Status.Step.P3(bssid)
    else -> Status.Step.NaN
}

/**
 * Splits at the last colon, so "abc:2" gives DeviceReturn("abc", 2). It returns null for an empty
 * or non-numeric code, or an empty bssid part. "5" on its own also gives null, because
 * substringBeforeLast returns an empty string when there is no colon.
 */
fun parseStep(protocol: String): DeviceReturn? {
    if (protocol.isBlank()) return null
    var code: Int? = kotlin.runCatching {
        protocol.substring(
            protocol.lastIndexOf(":") + 1,
            protocol.length
        ).trim().takeIf { it.isNotBlank() }?.toInt()
    }.onFailure {
        it.printStackTrace()
    }.getOrNull()
    if (code == null) return null
    return protocol.substringBeforeLast(":", "").trim().takeIf { it.isNotBlank() }?.let {
        DeviceReturn(it, code)
    }
}

fun closeAuto(inputStream: Closeable?) {
    try {
        inputStream?.close()
    } catch (e: Exception) {
    }
}

fun infoConfig(msg: String) {
    LogUtil.i(msg, "ConfigWifiLite")
}

fun errorConfig(msg: String) {
    LogUtil.e(msg, "ConfigWifiLite")
}
