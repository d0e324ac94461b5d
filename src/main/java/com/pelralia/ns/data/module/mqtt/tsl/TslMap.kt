package com.pelralia.ns.data.module.mqtt.tsl

import com.pelralia.ns.data.model.PropertyValue

/**
 * A product's parse result seen through the common key type, as the device holders store it.
 */
typealias TslMap = Map<PropertyClassInterface, PropertyValue>
