/*
 * Exposes the parsed frame an object was built from.
 */
package com.pelralia.iot.ble.protocol

interface Original {
    val protocolData: ProtocolData
}
