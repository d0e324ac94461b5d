/*
 * Names the info command, whose cmd string goes into serialized messages.
 */
package com.pelralia.ns.data.module.mqtt.hadlinks

object InfoUpCmd : MQTTCmd {
    override val cmd: String get() = "info"
}
