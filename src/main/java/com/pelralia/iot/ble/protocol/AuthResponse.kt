package com.pelralia.iot.ble.protocol

/**
 * 认证后返回值
 * @param success 成功或失败
 * @param protocolData 原始数据
 */
class AuthResponse(val success: Boolean, override val protocolData: ProtocolData) : BleResponse() {

    /**
     * Matched against the header command byte when a frame is parsed.
     */
    companion object : CMD {

        override val code: Byte
            get() = 0xb2.toByte()
    }
}
