/*
 * Turns one received frame into a typed response. ProtocolData.from splits the frame, and the
 * header's command byte picks the subclass by matching each response companion's code. Firmware
 * version is read as text, MAC as hex, and unknown codes fall back to the shared OtherBleResponse.
 */
package com.pelralia.iot.ble.protocol

import com.pelralia.iot.ble.ext.parsePayload
import com.pelralia.iot.ble.ext.parsePayloadHex
import com.pelralia.iot.ble.util.HexUtils
import com.pelralia.iot.ble.util.li

/**
 * 请求后返回值
 */
sealed class BleResponse : Original {

    companion object {

        fun parse(data: ByteArray): BleResponse {

            li(">>>[BleResponse::parse] data = ${HexUtils.formatHexString(data)}")

            val pd = ProtocolData.from(data)
            return when (pd.header.cmd) {

                FirmwareVersionResponse.code -> {
                    pd.parsePayload().let {
                        li("     <<< FirmwareVersionResponse version = $it")
                        FirmwareVersionResponse(it, pd)
                    }
                }

                MacResponse.code -> {
                    pd.parsePayloadHex().let {
                        li("     <<< MacResponse mac = $it")
                        MacResponse(it, pd)
                    }
                }

                AuthResponse.code -> {
                    pd.payload.let {
                        (it.isNotEmpty() && it.size == 1 && it[0] == 0x01.toByte()).let {
                            li("     <<< AuthResponse success = $it")
                            AuthResponse(it, pd)
                        }
                    }
                }

                ConfigResponse.code -> {
                    // Only the first payload byte is kept as the state, so the frame must carry at
                    // least one payload byte.
                    pd.payload[0].let {
                        li("     <<< ConfigResponse state = ${it.toInt()}")
                        ConfigResponse(it, pd)
                    }
                }

                else -> {
                    li("     <<< OtherBleResponse")
                    OtherBleResponse
                }
            }
        }
    }
}
