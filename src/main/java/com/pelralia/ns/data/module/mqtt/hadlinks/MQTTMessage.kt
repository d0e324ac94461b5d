/*
 * Message contract with QoS 1 and retain 0 by default. Only cmd and data reach the JSON.
 */
package com.pelralia.ns.data.module.mqtt.hadlinks

sealed interface MQTTMessage<T> {
    val cmd: MQTTCmd
    val qos: Int get() = 1
    val retain: Int get() = 0
    @Deprecated("目前没用到")
    val params: Array<out Any>
    val data: T
    val desc: String
    val category: HadCategory
}
