/*
 * Contract for sources that feed simulated MQTT responses for a device into a channel.
 */
package com.pelralia.ns.data.module.mqtt.manager

import com.pelralia.ns.data.module.mqtt.AdvanceMqttClient
import com.pelralia.ns.data.module.mqtt.data.MqttDevice
import com.pelralia.ns.data.module.mqtt.data.MqttResponse
import kotlinx.coroutines.channels.Channel

/**
 * mock data, for test
 */
interface MqttMock {
    /**
     * Results are sent into channel rather than returned.
     */
    fun mock(client: AdvanceMqttClient, mqttDevice: MqttDevice, channel: Channel<MqttResponse>)
}
