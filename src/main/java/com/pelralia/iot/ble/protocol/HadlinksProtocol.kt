/*
 * Shared frame constants, UUID building, the frame checksum and the authentication digest used by
 * the request classes.
 */
package com.pelralia.iot.ble.protocol

import com.pelralia.iot.ble.util.MD5Util
import java.util.UUID

val FRAME_HEADER = byteArrayOf(0x5a, 0xa5.toByte())

const val REVERSE = 0x00.toByte()

const val PACKAGE_MAX_LENGTH = 240

const val AUTH_HEADER = "#HIS#"

private const val UUID_BASE = "0000____-0000-1000-8000-00805F9B34FB"
private const val UUID_PLACEHOLDER = "____"
private const val UUID_HIS_SERVICE = "AE01"                              // 对应 HadlinksIotService
private const val UUID_CHARACTERISTICS_READ = "A001"                     // 读特征
private const val UUID_CHARACTERISTICS_WRITE = "A002"                    // 写特征（可回应）
private const val UUID_CHARACTERISTICS_WRITE_WITH_NO_RESPONSE = "A004"   // 写特征（不回应）
private const val UUID_CHARACTERISTICS_INDICATE = "A003"                 // Indicate，
private const val UUID_CHARACTERISTICS_NOTIFY = "A005"                   // Notify

/**
 * A 16-bit code fills the four placeholder characters, so "A001" gives
 * 0000A001-0000-1000-8000-00805F9B34FB; with bit16 false, an eight-character code also replaces
 * the leading 0000____.
 */
fun createUUID(uuid: String, bit16: Boolean = true): UUID = UUID.fromString(UUID_BASE.replace(
    if (bit16) UUID_PLACEHOLDER else "0000$UUID_PLACEHOLDER", uuid))

/**
 * Signed bytes are summed and the low 8 bits are kept: 5a a5 01 a1 00 00 sums to -95, which
 * becomes 0xa1.
 */
fun protocolCalCRC(data: ByteArray): Byte = data.sumBy { it.toInt() }.rem(256).rem(256).toByte()

fun protocolEncryptionMac(mac: String) = MD5Util.md5("${AUTH_HEADER}$mac")
