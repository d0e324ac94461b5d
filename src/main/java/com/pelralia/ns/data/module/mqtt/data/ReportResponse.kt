/*
 * An MqttResponse carrying one device's reported property values, keyed by a
 * PropertyClassInterface type P.
 */
package com.pelralia.ns.data.module.mqtt.data

import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.module.mqtt.tsl.PropertyClassInterface

class ReportResponse<P : PropertyClassInterface>(
    override val device: MqttDevice,
    val properties: Map<P, PropertyValue>
) : MqttResponse
