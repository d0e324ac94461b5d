/*
 * Singleton command whose cmd string is "fota", used by FOTAMQTTMessage.
 */
package com.pelralia.ns.data.module.mqtt.hadlinks

@Deprecated("见 SetCmd - fota")
object FotaCmd : MQTTCmd {
    override val cmd = "fota"
}
