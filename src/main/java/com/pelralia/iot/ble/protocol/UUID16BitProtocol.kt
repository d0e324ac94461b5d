/*
 * Turns a 16-bit hex string into a full UUID, passing true to the two-argument createUUID.
 */
package com.pelralia.iot.ble.protocol

import java.util.UUID

/**
 * 小于[FFFF]的16Bit Hex
 */
sealed class UUID16BitProtocol(open val uuid: String) : UUIDProtocol {
    override fun createUUID(): UUID = createUUID(uuid,true)
}
