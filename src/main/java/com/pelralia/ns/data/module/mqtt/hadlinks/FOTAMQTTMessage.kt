/*
 * Describes a downward FOTA message using FotaCmd, with data defaulting to 1 and switch, eco and
 * temperature as params.
 */
package com.pelralia.ns.data.module.mqtt.hadlinks

import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterPropertyClass

/**
 * 升级
 */
@Deprecated("delete")
class FOTAMQTTMessage(override val data: Int = 1) : MQTTMessage<Int> {
    override val cmd: MQTTCmd = FotaCmd
    override val params: Array<SelfHeaterPropertyClass> = arrayOf(
        SelfHeaterPropertyClass.Switch,
        SelfHeaterPropertyClass.Eco,
        SelfHeaterPropertyClass.Temperature
    )
    override val desc: String = "FOTA"
    /**
     * Every instance reports DOWN.
     */
    override val category: HadCategory
        get() = HadCategory.DOWN
}
