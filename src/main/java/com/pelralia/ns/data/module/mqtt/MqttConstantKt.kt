/*
 * Holds the MQTT connection settings: the broker URI, debug credentials, and timeout and
 * keep-alive values. The client id is taken from the current user name.
 */
package com.pelralia.ns.data.module.mqtt

import com.pelralia.ns.UserHolder

internal const val MQTT_URL = "tcp://mqtt-broker.example:1883"

/**
 * 以当前用户名作为 MQTT 客户端 id
 */
internal fun createClientId(): String {
    return UserHolder.sUserName
}

const val DEBUG_CLIENT_ID = "10000000000"

const val DEBUG_NAME = "YOUR_ENDPOINT/$DEBUG_CLIENT_ID"

const val DEBUG_PASSWORD = "YOUR_DEBUG_PASSWORD"

internal const val CONNECTION_TIMEOUT = 60

internal const val KEEP_ALIVE = 30
