/*
 * Singleton command whose cmd string is "attribute", returned by AttributeMQTTMessage.
 */
package com.pelralia.ns.data.module.mqtt.hadlinks

object Attribute : MQTTCmd {

    override val cmd: String = "attribute"

}
