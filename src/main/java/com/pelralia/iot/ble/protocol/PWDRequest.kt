/*
 * Password request using command 0xC2, whose payload is the password encoded as UTF-8 on each
 * read.
 */
package com.pelralia.iot.ble.protocol

import kotlin.text.Charsets

/**
 * 蓝牙密码请求指令
 */
internal class PWDRequest(id: Int, private val password: String) : BleRequest(id) {

    /**
     * Non-ASCII characters yield more bytes than characters.
     */
    override val payload: ByteArray
        get() = password.toByteArray(Charsets.UTF_8)

    companion object : CMD {
        override val code: Byte
            get() = 0xC2.toByte()

        fun generateReq(id: Int, password: String) = PWDRequest(id, password).createRequest()
    }

    override val cmd: CMD
        get() = PWDRequest
}
