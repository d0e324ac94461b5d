/*
 * MAC-address request whose companion supplies command byte 0xA3 and builds the request bytes via
 * createRequest.
 */
package com.pelralia.iot.ble.protocol

/**
 * 蓝牙Mac地址请求
 */
internal class MacRequest(id: Int) : BleRequest(id) {

    companion object : CMD {

        fun generateReq(id: Int) = MacRequest(id).createRequest()

        override val code: Byte
            get() = 0xA3.toByte()
    }

    override val cmd: CMD
        get() = MacRequest
}
