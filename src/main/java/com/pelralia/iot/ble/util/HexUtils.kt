package com.pelralia.iot.ble.util

/**
 * Hex conversions for BLE frames and logs.
 */
object HexUtils {

    private val HEX = "0123456789ABCDEF".toCharArray()

    /**
     * Bytes as upper-case hex pairs with no separator, e.g. 5A A5 01 -> "5AA501". The MAC reply
     * payload is turned into the device id with this, so no separator may be added.
     */
    @JvmStatic
    fun formatHexString(data: ByteArray): String {
        val sb = StringBuilder(data.size * 2)
        data.forEach {
            val v = it.toInt() and 0xff
            sb.append(HEX[v ushr 4]).append(HEX[v and 0x0f])
        }
        return sb.toString()
    }
}
