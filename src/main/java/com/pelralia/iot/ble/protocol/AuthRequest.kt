/*
 * Builds the 0xb1 frame whose payload is the bytes of the text MD5Util.md5 returns for "#HIS#"
 * plus the auth string; a null digest leaves the frame with no payload and length 0.
 */
package com.pelralia.iot.ble.protocol

import com.pelralia.iot.ble.util.li

/**
 * 认证指令
 * @param id 标识数值
 * @param auth 认证文字
 */
internal class AuthRequest(id: Int, private val auth: String) : BleRequest(id) {

    companion object : CMD {

        override val code: Byte
            get() = 0xb1.toByte()

        fun generateReq(id: Int, auth: String): ByteArray = AuthRequest(id, auth).createRequest()
    }

    override val cmd: CMD
        get() = Companion

    override val payload: ByteArray?
        get() = protocolEncryptionMac(auth).let {
            li("md5=$it")
            it?.toByteArray()
        }
}
