/*
 * createRequest frames cmd and payload as 5a a5, the id's low byte, code, 00, the payload length
 * byte, the payload, and then the protocolCalCRC byte over all preceding bytes.
 */
package com.pelralia.iot.ble.protocol

/**
 * 请求指令
 * @param id 标识
 */
internal sealed class BleRequest(val id: Int) {

    abstract val cmd: CMD
    open val payload: ByteArray? = null

    fun createRequest(): ByteArray = request(cmd.code, payload, id)

    companion object {

        private fun request(code: Byte, payload: ByteArray?, id: Int): ByteArray {
            val frame = (FRAME_HEADER + id.toByte() + code + REVERSE + (payload?.size ?: 0)
                .toByte())
                .let { if (payload != null) it + payload else it }
            return frame + protocolCalCRC(frame)
        }

    }
}
