/*
 * Holds the decoded frame-header fields, plus the length and marker checks that ProtocolData.from
 * runs before parsing.
 */
package com.pelralia.iot.ble.protocol

/**
 * 蓝牙协议头
 */
class Header(
    val frameHeader: ByteArray = FRAME_HEADER,
    val msgId: ByteArray,
    val cmd: Byte,
    val length: Int
) {

    companion object {
        val EMPTY = Header(msgId = byteArrayOf(), cmd = 0, length = 0)
        fun checkFrameHeader(data: ByteArray): Boolean {
            // Indexes 0 and 1 are read without a bounds check, so checkSize must pass first.
            return data[0] == FRAME_HEADER[0] && data[1] == FRAME_HEADER[1]
        }

        fun checkSize(data: ByteArray): Boolean {
            return if (data.size >= 7) {
                true
            } else {
                false
            }
        }
    }
}
