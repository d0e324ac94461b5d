/*
 * Singleton MQTTCmd whose cmd string is "otaResult".
 */
package com.pelralia.ns.data.module.mqtt.hadlinks

@Deprecated(" 见ReportCmd - otaResult")
object FotaResult : MQTTCmd {
    override val cmd = "otaResult"
}
