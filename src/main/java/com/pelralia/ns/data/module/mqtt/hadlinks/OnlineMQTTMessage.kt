/*
 * Status message for the online command that lists only the Online property. It is the one message
 * that sets retain to 1 instead of the default 0.
 */
package com.pelralia.ns.data.module.mqtt.hadlinks

import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterPropertyClass

//4.1.1	设备状态信息更新状态（cmd=online）
@Deprecated("app 用不到")
class OnlineMQTTMessage<T>(override val data: T) : MQTTMessage<T> {
    override val cmd: MQTTCmd = OnlineCmd
    override val retain: Int
        get() = 1
    override val params: Array<SelfHeaterPropertyClass> =
        arrayOf(SelfHeaterPropertyClass.Online)
    override val category: HadCategory get() = HadCategory.STATUS
    override val desc: String = "4.1.1"
}
