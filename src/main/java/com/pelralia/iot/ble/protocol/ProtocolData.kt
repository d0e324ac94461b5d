/*
 * Turns a received byte array into a header, a payload and the raw data, and falls back to EMPTY
 * on null input or on any parse failure. The layout read is: marker at indexes 0 and 1, message id
 * at 2, command at 3, unsigned payload length at 5, payload from 6, then one check byte.
 */
package com.pelralia.iot.ble.protocol

/**
 * 完整的数据协议
 */
class ProtocolData(
    val header: Header,
    val payload: ByteArray,
    crc: ByteArray,
    val data: ByteArray
) {

    companion object {
        val EMPTY = ProtocolData(Header.EMPTY, byteArrayOf(), byteArrayOf(), byteArrayOf())

        internal fun from(data: ByteArray?): ProtocolData {
            return if (data == null) {
                EMPTY
            } else {
                kotlin.runCatching {
                    check(Header.checkSize(data)) { "长度异常" }
                    check(Header.checkFrameHeader(data)) { "帧头异常" }
                    check(checkCRC(data)) { "CRC异常" }
                    // With length byte 0x03, the payload is indexes 6 to 8 and the crc byte is
                    // index 9, so a frame shorter than 10 bytes throws and yields EMPTY.
                    ProtocolData(
                        header = Header(
                            msgId = byteArrayOf(data[2]),
                            cmd = data[3],
                            length = data[5].toInt() and 0xFF
                        ),
                        payload = if (data[5] == (0).toByte()) byteArrayOf() else data.copyOfRange(6, 6 + (data[5].toInt() and 0xFF)),
                        crc = if (data[5] == (0).toByte()) byteArrayOf(data[6]) else byteArrayOf(data[6 + (data[5].toInt() and 0xFF)]),
                        data = data
                    )
                }.getOrElse {
                    it.printStackTrace()
                    EMPTY
                }
            }
        }

        // CRC校验未实现，始终通过
        private fun checkCRC(data: ByteArray): Boolean {
            return true
        }
    }
}
