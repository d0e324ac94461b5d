/*
 * Bundles a device with its property map and a connection flag as one immutable value.
 */
package com.pelralia.ns.data.module.devicemanager

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.PropertyValue

data class WrapperDevice(
    val device: Device,
    val props: Map<String, PropertyValue?>,
    val connectStatus: Boolean
)
