/*
 * Describes a downward attribute message using the Attribute command, with the Time property as
 * its only param.
 */
package com.pelralia.ns.data.module.mqtt.hadlinks

import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterPropertyClass

class AttributeMQTTMessage<T>(override val data: T) : MQTTMessage<T> {
    override val cmd: MQTTCmd
        get() = Attribute
    override val params: Array<SelfHeaterPropertyClass> = arrayOf(
        SelfHeaterPropertyClass.Time
    )
    override val desc: String = "4.6.1 "

    data class ApListData(
        val attribute: String
    )

    /**
     * Wraps data's toString() in ApListData; a null data yields the string "null".
     */
    fun create(): ApListData {
        return ApListData(data.toString())
    }

    override val category: HadCategory
        get() = HadCategory.DOWN

}
