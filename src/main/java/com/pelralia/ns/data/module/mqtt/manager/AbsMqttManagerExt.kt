/*
 * Turns typed property values into key/value pairs and sends them to a device as one set message
 * through the manager's abstract publish.
 */
package com.pelralia.ns.data.module.mqtt.manager

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.ArrayProperty
import com.pelralia.ns.data.model.BooleanProperty
import com.pelralia.ns.data.model.IntArrayProperty
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.ObjectProperty
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.StringProperty
import com.pelralia.ns.data.module.mqtt.data.MqttDevice
import com.pelralia.ns.data.module.mqtt.hadlinks.SetMQTTMessage

/**
 * Only Int, Object and String properties map to their key and value; array, boolean and int-array
 * properties throw IllegalStateException, which aborts a publishProperties call before anything is
 * sent.
 */
fun createValue(property: PropertyValue): Pair<String, Any> {
    return when (property) {
        is ArrayProperty -> throw IllegalStateException("目前不支持 ArrayProperty")
        is BooleanProperty -> throw IllegalStateException("目前不支持 BooleanProperty")
        is IntArrayProperty -> throw IllegalStateException("目前不支持 IntArrayProperty")
        is IntProperty -> property.key to property.value
        is ObjectProperty -> property.key to property.value
        is StringProperty -> property.key to property.value
    }
}

internal suspend fun AbsMqttManager.publishProperties(device: MqttDevice, vararg properties: PropertyValue): Boolean {
    val values = properties.map {
        // Duplicate keys collapse to the last property given; an empty vararg yields an empty map
        // that is still published.
        createValue(it)
    }.toMap()
    val message = SetMQTTMessage(values)
    LogUtil.e("publishProperties:" + message, "ManagerExt")
    return publish(device, message)
}

internal suspend fun AbsMqttManager.publishProperty(device: MqttDevice, property: PropertyValue): Boolean {
    val values = mapOf(createValue(property))
    val message = SetMQTTMessage(values)
    LogUtil.e("publishProperties:" + message, "ManagerExt")
    return publish(device, message)
}
