/*
 * Serializes a message as JSON, with data placed under params. For example, set with {eco:1} gives
 * {"cmd":"set","params":{"eco":1}}, and Gson leaves out a null params.
 */
@file:JvmName("MQTTMessageKt")

package com.pelralia.ns.data.module.mqtt.hadlinks

import com.google.gson.Gson
import com.google.gson.GsonBuilder

fun <T> MQTTMessage<T>.toHadMqttData(): String {
    return mqttGson.toJson(HadMqttData(cmd = cmd.cmd, params = data))
}

val mqttGson: Gson = GsonBuilder().create()
