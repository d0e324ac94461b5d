/*
 * Common base for MQTT responses: each one names the device it concerns.
 */
package com.pelralia.ns.data.module.mqtt.data

interface MqttResponse {
    val device: MqttDevice
}
