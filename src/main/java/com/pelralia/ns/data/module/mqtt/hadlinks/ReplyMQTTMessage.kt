/*
 * Reply message that reuses the set command with the REPLY category. It lists the switch, eco and
 * temperature properties, and differs from SetMQTTMessage only in category and desc.
 */
package com.pelralia.ns.data.module.mqtt.hadlinks

import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterPropertyClass

//4.5.2	设备参数设置回复
@Deprecated("app 用不到")
class ReplyMQTTMessage<T>(override val data: T) : MQTTMessage<T> {
    override val cmd: MQTTCmd = SetCmd
    override val params: Array<SelfHeaterPropertyClass> =
        arrayOf(
            SelfHeaterPropertyClass.Switch,
            SelfHeaterPropertyClass.Eco,
            SelfHeaterPropertyClass.Temperature
        )
    override val category: HadCategory get() = HadCategory.REPLY
    override val desc: String = "4.5.2"
}
