/*
 * Defines the downlink message that removes a scheduled time. It carries caller data of any type,
 * uses CancelRegularTimeCmd as its command, lists no property params and always targets the DOWN
 * category.
 */
package com.pelralia.ns.data.module.mqtt.manager

import com.pelralia.ns.data.module.mqtt.hadlinks.HadCategory
import com.pelralia.ns.data.module.mqtt.hadlinks.MQTTCmd
import com.pelralia.ns.data.module.mqtt.hadlinks.OtherMQTTMessage
import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterPropertyClass

class RemoveRegularTimeMQTTMessage<T>(override val data: T) : OtherMQTTMessage<T>() {
    override val desc: String = "删除定时"
    override val cmd: MQTTCmd = CancelRegularTimeCmd
    override val params: Array<SelfHeaterPropertyClass> = arrayOf()
    /**
     * Because the category is DOWN, publish builds the device's DOWN topic for this message.
     */
    override val category: HadCategory
        get() = HadCategory.DOWN
}
