/*
 * Catch-all response singleton that carries command code zero and the empty parsed frame.
 */
package com.pelralia.iot.ble.protocol

/**
 * 其他BLE响应
 */
object OtherBleResponse : BleResponse(), CMD {

    override val code: Byte
        get() = 0x00

    override val protocolData: ProtocolData
        get() = ProtocolData.EMPTY
}
