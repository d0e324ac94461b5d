/*
 * Describes an upward alarm message: the Alarm command with three error-level properties as
 * params, carrying caller-supplied data of any type.
 */
package com.pelralia.ns.data.module.mqtt.hadlinks

import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterPropertyClass

/**
 * 告警字段
 * 4.6.1 设备上报故障信息
 */
@Deprecated("app 用不到")
class AlarmMQTTMessage<T>(
    override val data: T,
) : MQTTMessage<T> {
    override val cmd: MQTTCmd = Alarm
    /**
     * Ordered from most to least severe, per the inline comments.
     */
    override val params: Array<SelfHeaterPropertyClass> = arrayOf(
        // 严重告警
        SelfHeaterPropertyClass.SeniorError,
        // 中等告警
        SelfHeaterPropertyClass.MiddleError,
        // 轻微告警
        SelfHeaterPropertyClass.LowerError
    )
    override val desc: String = "4.6.1 设备上报故障信息"
    /**
     * Every instance reports UP.
     */
    override val category: HadCategory
        get() = HadCategory.UP
}
