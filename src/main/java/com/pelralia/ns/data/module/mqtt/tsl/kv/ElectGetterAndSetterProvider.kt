/*
 * Declares what a per-product provider must answer about a stove device: work status, power, mode,
 * temperature, schedule, version and online state, plus one suspend writer for the target
 * temperature. Six readers also have a form that takes a message map keyed by the provider's own
 * property enum T instead of the cached StoveDevice. Status-like values come back as Int codes,
 * while switches and online state come back as Boolean.
 */
package com.pelralia.ns.data.module.mqtt.tsl.kv

import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.module.mqtt.tsl.PropertyClassInterface
import com.pelralia.ns.ui.device.stove.data.StoveDevice

interface ElectGetterAndSetterProvider<T : PropertyClassInterface> {
    /**
     * 从消息队列的结果解析出工作状态
     */
    fun tryGetWorkStatusFromProperties(properties: Map<T, PropertyValue>): Int

    /**
     * 从缓存中解析工作状态
     */
    fun tryGetWorkStatus(stoveDevice: StoveDevice): Int

    /**
     * This reader uses only the cache and has no map counterpart, like tryGetRssi,
     * tryGetCurrentTemp and tryGetVolume.
     */
    fun tryGetPower(stoveDevice: StoveDevice): Int

    /**
     * 从消息更新中解析功能
     */
    fun tryGetWorkMode(stoveDevice: StoveDevice): Int

    /**
     * Work mode read from a message map.
     */
    fun tryGetWorkModeFromProperties(properties: Map<T, PropertyValue>): Int

    /**
     * 是否有错误信息
     */
    fun tryGetError(stoveDevice: StoveDevice): Int

    /**
     * 从消息更新中解析信号强度
     */
    fun tryGetRssi(stoveDevice: StoveDevice): Int

    /**
     * 从消息更新中温度
     */
    fun tryGetCurrentTemp(stoveDevice: StoveDevice): Int

    /**
     * 从消息更新中设定温度
     */
    fun tryGetTemperatureFromProperties(properties: Map<T, PropertyValue>): Int

    /**
     * 从消息更新中设定温度
     */
    fun tryGetTemperature(stoveDevice: StoveDevice): Int

    /**
     * 尝试下发进行设定温度调整
     * @return boolean 是否成功
     */
    suspend fun trySetTemperature(value: Int): Boolean

    /**
     * 从消息更新中进行预约开关机状况
     */
    fun tryGetPreSwitch(stoveDevice: StoveDevice): Boolean

    /**
     * 从消息更新中进行预约开始时间(小时部分)
     */
    fun tryGetPreStartHour(stoveDevice: StoveDevice): Int

    /**
     * 从消息更新中进行预约开始时间(分钟部分)
     */
    fun tryGetPreStartMin(stoveDevice: StoveDevice): Int

    /**
     * 从消息更新中进行预约结束时间(小时部分)
     */
    fun tryGetPreEndHour(stoveDevice: StoveDevice): Int

    /**
     * 从消息更新中进行预约结束时间(分钟部分)
     */
    fun tryGetPreEndMin(stoveDevice: StoveDevice): Int

    /**
     * 从消息更新中进行开关机状态
     */
    fun tryGetSwitch(stoveDevice: StoveDevice): Boolean

    /**
     * Map counterpart of tryGetSwitch.
     */
    fun tryGetSwitchProperties(properties: Map<T, PropertyValue>): Boolean

    fun tryGetVolume(stoveDevice: StoveDevice): Int

    /**
     * 获取预约列表
     */
    fun tryGetAppointment(stoveDevice: StoveDevice): List<Appointment>

    /**
     * Map counterpart of tryGetAppointment; both return the whole appointment list.
     */
    fun tryGetAppointmentFromProperties(properties: Map<T, PropertyValue>): List<Appointment>

    /**
     * 获取设备版本
     */
    fun tryGetVersion(stoveDevice: StoveDevice): String

    /**
     * 获取设备是否在线
     */
    fun tryGetOnLine(stoveDevice: StoveDevice): Boolean

    /**
     * Whether a message map reports no error: true means normal, false a fault.
     */
    fun tryGetErrorProperties(properties: Map<T, PropertyValue>): Boolean
}
