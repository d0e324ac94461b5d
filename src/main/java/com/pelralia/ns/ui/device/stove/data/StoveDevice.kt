/*
 * Pairs a Device with a mutable map of property values keyed by property class, insertion-ordered
 * by default and open to in-place updates.
 */
package com.pelralia.ns.ui.device.stove.data

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.module.mqtt.tsl.PropertyClassInterface

class StoveDevice(
    val device: Device,
    val properties: MutableMap<PropertyClassInterface, PropertyValue> = linkedMapOf()
)
