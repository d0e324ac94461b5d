package com.pelralia.ns.data.module.mqtt.data

/**
 *  上下线消息回复实体
 */
class OnlineResponse(
    override val device: MqttDevice,
    val status: Boolean
) : MqttResponse
