package com.pelralia.iot.ble.protocol

/**
 * 固件版本返回值
 * @param version 固件版本
 * @param protocolData 原始数据
 */
class FirmwareVersionResponse(val version:String, override val protocolData:ProtocolData): BleResponse() {

    companion object : CMD {

        /**
         * Version is the payload decoded as text, or empty when the header declares length 0.
         */
        override val code: Byte
            get() = 0xa2.toByte()
    }
}
