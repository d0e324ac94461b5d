/*
 * Control message sent to devices, using the set command and the DOWN category. It lists switch,
 * eco and temperature in params, and its constructor payload is what toHadMqttData serializes.
 */
package com.pelralia.ns.data.module.mqtt.hadlinks

import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterPropertyClass

class SetMQTTMessage<T>(override val data: T) : MQTTMessage<T> {//只有 发给设备的，用这个
    override val cmd: MQTTCmd = SetCmd
    override val params: Array<SelfHeaterPropertyClass> =
        arrayOf(
            SelfHeaterPropertyClass.Switch,
            SelfHeaterPropertyClass.Eco,
            SelfHeaterPropertyClass.Temperature
        )
    override val category: HadCategory get() = HadCategory.DOWN
    override val desc: String = "4.5.1设备参数设置(cmd=set)app或小程序给设备发送控制指令"
}
