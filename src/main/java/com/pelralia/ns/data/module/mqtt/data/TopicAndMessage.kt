/*
 * Pairs an MQTT topic with its Paho message, which may be null.
 */
package com.pelralia.ns.data.module.mqtt.data

import org.eclipse.paho.client.mqttv3.MqttMessage

data class TopicAndMessage(
    val topic: String,
    val message: MqttMessage?
)
