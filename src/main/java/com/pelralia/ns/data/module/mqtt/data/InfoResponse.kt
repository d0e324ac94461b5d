/*
 * Carries one device's decoded property values, keyed by property class P, as an MQTT response.
 */
package com.pelralia.ns.data.module.mqtt.data

import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.module.mqtt.tsl.PropertyClassInterface

class InfoResponse<P : PropertyClassInterface>(
    override val device: MqttDevice,
    val properties: Map<P, PropertyValue>
) : MqttResponse
