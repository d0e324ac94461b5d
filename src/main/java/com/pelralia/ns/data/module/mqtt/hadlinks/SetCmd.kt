/*
 * Names the set command, which SetMQTTMessage and ReplyMQTTMessage share.
 */
package com.pelralia.ns.data.module.mqtt.hadlinks

object SetCmd : MQTTCmd {
    override val cmd: String get() = "set"
}
