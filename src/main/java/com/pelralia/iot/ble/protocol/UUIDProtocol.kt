/*
 * Sealed root for types that resolve themselves into a java.util.UUID.
 */
package com.pelralia.iot.ble.protocol

import java.util.UUID

sealed interface UUIDProtocol {

    fun createUUID(): UUID
}
