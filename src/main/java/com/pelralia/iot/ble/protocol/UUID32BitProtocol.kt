/*
 * Same as the 16-bit form, but passes false to the two-argument createUUID.
 */
package com.pelralia.iot.ble.protocol

import java.util.UUID

/**
 * 大于[FFFF]的32Bit Hex
 */
sealed class UUID32BitProtocol(open val uuid: String) : UUIDProtocol {
    override fun createUUID(): UUID = createUUID(uuid,false)
}
