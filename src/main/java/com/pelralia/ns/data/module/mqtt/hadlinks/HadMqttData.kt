/*
 * Holds one command name and its payload, which toHadMqttData serializes to JSON.
 */
package com.pelralia.ns.data.module.mqtt.hadlinks

class HadMqttData(
    val cmd: String,
    val params: Any?        //可能是单独的参数，也可能是集合或，有的命令没有参数
)
