/*
 * Groups test-only service and characteristic UUIDs for device info, authentication and Wi-Fi, and
 * derives a 16-byte authentication value from a product key. encode builds a key and a content
 * block with createData and passes them to AES.encode, with the key also as the third argument. It
 * then logs the result and keeps its first 16 bytes.
 */
package com.pelralia.iot.ble.protocol

import com.clj.fastble.utils.HexUtil

@Deprecated("测试用")
internal object QY {

    private const val AUTH_TAG = "#W&AW#"

    object ProductIDCharacteristic : HadlinksIotCharacteristics("B002", QYDeviceInfoService)

    object QYDeviceInfoService : IotService("A001")

    object ProductKeyCharacteristic : HadlinksIotCharacteristics("B005", QYDeviceInfoService)

    object QYAuthService : IotService("A002")

    object AuthCharacteristic : HadlinksIotCharacteristics("B101", QYAuthService)

    object AuthStateCharacteristic : HadlinksIotCharacteristics("B102", QYAuthService)

    object QYWiFiService : IotService("A007")

    object APListCharacteristic : HadlinksIotCharacteristics("B703", QYWiFiService)

    object WiFiActionCharacteristic : HadlinksIotCharacteristics("B704", QYWiFiService)

    object WiFiStateCharacteristic : HadlinksIotCharacteristics("B705", QYWiFiService)

    /**
     * Repeats extra after the content (or before it, when after is false) until the UTF-8 form
     * reaches 16 bytes, then cuts it to exactly 16. For example, content "ab" with extra "xy"
     * grows 4, 6, … 16 bytes into "ab" plus seven "xy". With an empty extra and content under 16
     * bytes, the string never grows. The cut at byte 16 can split a multi-byte character.
     */
    private fun createData(content: String, extra: String, after: Boolean = true): ByteArray {
        var s = if (after) {
            "$content$extra"
        } else {
            "$extra$content"
        }
        var bytes = s.toByteArray(Charsets.UTF_8)
        while (bytes.size < 16) {
            s = if (after) {
                "$s$extra"
            } else {
                "$extra$s"
            }
            bytes = s.toByteArray(Charsets.UTF_8)
        }
        return bytes.copyOfRange(0, 16)
    }

    /**
     * 生成MCU认证数据CONTENT
     */
    private fun createContent(pk: String): ByteArray {
        return createData(
            content = pk, extra = pk
        )
    }

    /**
     * 生成加密密钥KEY
     */
    private fun createKey(pk: String): ByteArray {
        return createData(
            content = AUTH_TAG, extra = pk
        )
    }

    /**
     * 用KEY加密CONTENT，取前16字节
     */
    @JvmStatic
    fun encode(pk: String): ByteArray? {
        val key = createKey(pk)
        val content = createContent(pk)
        val encode = AES.encode(key, content, key)
        println("encode = ${encode?.let { HexUtil.formatHexString(it) }} ${encode?.size}")
        // Keeps only the first 16 bytes; a null result stays null.
        val neededByte = encode?.copyOfRange(0, 16)
        println("encode = ${neededByte?.let { HexUtil.formatHexString(it) }} ${neededByte?.size}")
        return neededByte
    }
}
