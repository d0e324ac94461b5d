/*
 * Names the online command used by OnlineMQTTMessage.
 */
package com.pelralia.ns.data.module.mqtt.hadlinks

object OnlineCmd : MQTTCmd {
    override val cmd: String get() = "online"
}
