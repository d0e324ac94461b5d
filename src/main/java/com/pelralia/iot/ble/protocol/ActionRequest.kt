/*
 * Builds 0xc3 frames with a one-byte payload: generateStartReq sends 0x01 and generateClearReq
 * sends 0x00. With id 2, the start frame is 5a a5 02 c3 00 01 01 followed by checksum c6.
 */
package com.pelralia.iot.ble.protocol

/**
 * 开始/清除指令
 */
internal class ActionRequest(id: Int, private val action: Byte) : BleRequest(id) {

    companion object : CMD {

        override val code: Byte
            get() = 0xc3.toByte()

        fun generateStartReq(msgID: Int): ByteArray = ActionRequest(msgID, Action.Start.value).createRequest()

        fun generateClearReq(msgID: Int): ByteArray = ActionRequest(msgID, Action.Clear.value).createRequest()
    }

    private enum class Action(val value: Byte) {
        Start(0x01),
        Clear(0x00)
    }

    override val cmd: CMD
        get() = Companion

    override val payload: ByteArray?
        get() = byteArrayOf(action)
}
