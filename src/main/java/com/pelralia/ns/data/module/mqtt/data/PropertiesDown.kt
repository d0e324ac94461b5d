/*
 * Bundles property values to send to one device identified by mac; time defaults to the clock
 * reading when the object is built.
 */
package com.pelralia.ns.data.module.mqtt.data

import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.module.mqtt.tsl.BaiduHeaterPropertyClass

data class PropertiesDown(
    val mac: String,
    val propertyMap: Map<BaiduHeaterPropertyClass, PropertyValue>,
    val time: Long = System.currentTimeMillis()
)
