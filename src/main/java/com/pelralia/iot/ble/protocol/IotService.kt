/*
 * Sealed set of GATT service UUIDs given as 16-bit hex strings.
 */
package com.pelralia.iot.ble.protocol

sealed class IotService(override val uuid: String) : UUID16BitProtocol(uuid) {

    object HadlinksIotService : IotService("AE01")
}
