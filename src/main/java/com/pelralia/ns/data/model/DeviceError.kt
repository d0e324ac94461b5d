/*
 * Holds one info string as an immutable data value.
 */
package com.pelralia.ns.data.model

data class DeviceError(
    val info: String
)
