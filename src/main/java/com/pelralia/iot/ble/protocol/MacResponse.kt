/*
 * Parsed MAC-address reply; its companion reports command code -92, which is 0xA4 as an unsigned
 * byte.
 */
package com.pelralia.iot.ble.protocol

/**
 * 蓝牙MAC地址响应
 */
class MacResponse(val mac: String, override val protocolData: ProtocolData) : BleResponse() {

    companion object : CMD {
        override val code: Byte
            get() = -92
    }
}
