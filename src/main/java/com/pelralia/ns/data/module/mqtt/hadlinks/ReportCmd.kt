/*
 * Names the report command string.
 */
package com.pelralia.ns.data.module.mqtt.hadlinks

object ReportCmd : MQTTCmd {
    override val cmd: String get() = "report"
}
