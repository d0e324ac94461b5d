/*
 * Builds the payload-free 0xa1 request; generateReq gives 5a a5 id a1 00 00 plus the checksum.
 */
package com.pelralia.iot.ble.protocol

/**
 * 获取固件版本指令
 */
internal class FirmwareVersionBleRequest(id: Int) : BleRequest(id) {

    companion object : CMD {

        override val code: Byte
            get() = 0xa1.toByte()

        fun generateReq(id: Int): ByteArray = FirmwareVersionBleRequest(id).createRequest()
    }

    override val cmd: CMD
        get() = Companion
}
