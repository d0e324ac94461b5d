/*
 * Singleton command whose cmd string is "alarm", used by AlarmMQTTMessage.
 */
package com.pelralia.ns.data.module.mqtt.hadlinks

/**
 * 告警
 * 4.6.1 设备上报故障信息
 */
object Alarm : MQTTCmd {
    override val cmd = "alarm"
}
