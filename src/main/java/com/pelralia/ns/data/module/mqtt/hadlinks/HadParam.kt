/*
 * Holds the MQTT connection settings and builds the client ID, user name and password from the app
 * type, user ID and token. The user name and password pass the user ID and token through
 * unchanged.
 */
package com.pelralia.ns.data.module.mqtt.hadlinks

import com.pelralia.ns.data.model.AppType

object HadParam {

    private const val MQTT_BROKER = "tcp://mqtt-test.broker.example"
    private const val MQTT_BROKER_PORT = 18866
    const val MQTT_URL = "ssl://mqtt.broker.example:8886"

    const val KeepAlive = 60 //（kotlin里的Int是java的int不是Integer）
    const val ClearSession = 1 //（kotlin里的Int是java的int不是Integer）

    /**
     * For example, userID u1 and timestamp 5 give APP:<strValue>_u1_5, so a new timestamp gives a
     * new ID.
     */
    internal fun mqttClientID(type: AppType, userID: String, timestamp: Long): String {
        return "APP:${type.strValue}_${userID}_${timestamp}"
    }

    internal fun mqttUserName(userID: String): String {
        return userID
    }

    internal fun mqttPassword(token: String): String {
        return token
    }
}
