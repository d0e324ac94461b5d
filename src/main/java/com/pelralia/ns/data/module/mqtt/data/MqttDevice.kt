/*
 * Identifies an MQTT device; type defaults to the heating stove value, which appType() maps to an
 * AppType.
 */
package com.pelralia.ns.data.module.mqtt.data

import com.pelralia.ns.data.model.AppType

interface MqttDevice {
    val deviceId: String
    val type: Int
        get() = AppType.HeatingStove.value
    val mac: String

    fun appType(): AppType = AppType.from(type)
}
