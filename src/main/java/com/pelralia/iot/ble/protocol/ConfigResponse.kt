package com.pelralia.iot.ble.protocol

/**
 * 配置设备返回值
 * @param state 配网结果状态
 * @param protocolData 原始数据
 */
class ConfigResponse(val state: Byte, override val protocolData: ProtocolData) : BleResponse() {

    companion object : CMD {

        override val code: Byte
            get() = 0xc4.toByte()
    }

    /**
     * 配置设备联网的状态
     * @param value 值
     */
    enum class State(val value: Byte) {
        /**
         * Values match the raw state byte. ConfigResponse.state stays a Byte, so compare it
         * against value.
         */
        DISCONNECT(0x00),                        // 中断
        CONNECTING(0x01),                        // 连接中
        CONNECTED_GATEWAY(0x02),                // 连接上无线网络
        CONNECTED_SERVER(0x03),                 // 连接上服务器
        CONNECTED_ERROR(0x04)                    // 连接错误
    }
}
