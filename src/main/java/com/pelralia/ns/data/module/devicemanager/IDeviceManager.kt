/*
 * Contract for managing one current device over MQTT: set it, write properties to it, read from
 * it, and clear it. Writes report success as a Boolean.
 */
package com.pelralia.ns.data.module.devicemanager

import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.module.mqtt.data.MqttDevice

interface IDeviceManager<T : MqttDevice> {

    /**
     * 设置当前设备
     */
    fun setDevice(device: T)

    /**
     * 给当前设备写入属性。通过 Mqtt 实现。
     */
    suspend fun writeProperties(value: Array<PropertyValue>): Boolean

    /**
     * 从当前设备上读取属性。
     */
    fun readProperties() : Any

    /**
     * 清除当前设备
     */
    fun clear()

}
