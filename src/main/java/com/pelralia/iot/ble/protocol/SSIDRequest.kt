/*
 * SSID request using command 0xC1; the payload is the SSID's UTF-8 bytes, rebuilt on each read.
 */
package com.pelralia.iot.ble.protocol

import kotlin.text.Charsets

/**
 * 蓝牙SSID请求指令
 */
internal class SSIDRequest(id: Int, private val ssid: String) : BleRequest(id) {

    /**
     * An SSID with non-ASCII characters gives more bytes than characters.
     */
    override val payload: ByteArray
        get() = ssid.toByteArray(Charsets.UTF_8)

    companion object : CMD {
        override val code: Byte
            get() = 0xC1.toByte()

        fun generateReq(id: Int, ssid: String) = SSIDRequest(id, ssid).createRequest()
    }

    override val cmd: CMD
        get() = SSIDRequest
}
