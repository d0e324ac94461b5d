/*
 * Maps an S-plus heater's property map, keyed by SPlusHeaterPropertyClass, onto the getter and
 * setter contract of AbstractElectGetterAndSetterProvider. Values are read from a StoveDevice's
 * properties.asMap() or from a raw properties map, and the two paths share the same rules. A flag
 * is true only when its value is exactly 1, and a missing int reads as 0. Getters this device
 * lacks throw one shared IllegalStateException. Errors come from three int lists checked in the
 * order senior, middle, lower. The only setter publishes Temperature through the MQTT manager of
 * the current DeviceStore.
 */
package com.pelralia.ns.data.module.mqtt.tsl.splus

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.asInt
import com.pelralia.ns.data.model.asIntArray
import com.pelralia.ns.data.model.asString
import com.pelralia.ns.data.model.hasError
import com.pelralia.ns.data.model.parseError
import com.pelralia.ns.data.module.mqtt.data.parseAppointment
import com.pelralia.ns.data.module.mqtt.manager.publishProperties
import com.pelralia.ns.data.module.mqtt.tsl.SPlusHeaterPropertyClass
import com.pelralia.ns.data.module.mqtt.tsl.kv.AbstractElectGetterAndSetterProvider
import com.pelralia.ns.ui.device.elect.mvx.DeviceStore
import com.pelralia.ns.ui.device.stove.data.StoveDevice

class NormalSPlusElectGetterAndSetterProvider : AbstractElectGetterAndSetterProvider<SPlusHeaterPropertyClass>() {

    /**
     * True only when Switch is exactly 1; a missing property or any other value gives false.
     */
    override fun tryGetSwitch(stoveDevice: StoveDevice): Boolean {
        val property = stoveDevice.properties.asMap()[SPlusHeaterPropertyClass.Switch]
        return property?.asInt() == 1
    }

    override fun tryGetOnLine(stoveDevice: StoveDevice): Boolean {
        val property = stoveDevice.properties.asMap()[SPlusHeaterPropertyClass.Online]
        return property?.asInt() == 1
    }

    /**
     * Getters that throw unSupportException must not be called for this device; callers get the
     * shared UnSupportException, an IllegalStateException.
     */
    override fun tryGetCurrentTemp(stoveDevice: StoveDevice): Int {
        throw unSupportException()
    }

    override fun tryGetWorkMode(stoveDevice: StoveDevice): Int {
        throw unSupportException()
    }

    /**
     * A missing Temperature reads as 0, the same as tryGetTemperature.
     */
    override fun tryGetTemperatureFromProperties(properties: Map<SPlusHeaterPropertyClass, PropertyValue>): Int {
        return properties[SPlusHeaterPropertyClass.Temperature]?.asInt() ?: 0
    }

    override fun tryGetWorkModeFromProperties(properties: Map<SPlusHeaterPropertyClass, PropertyValue>): Int {
        throw unSupportException()
    }

    override fun tryGetWorkStatusFromProperties(properties: Map<SPlusHeaterPropertyClass, PropertyValue>): Int {
        throw unSupportException()
    }

    override fun tryGetTemperature(stoveDevice: StoveDevice): Int {
        val property = stoveDevice.properties.asMap()[SPlusHeaterPropertyClass.Temperature]
        return property?.asInt() ?: 0
    }

    override fun tryGetPreSwitch(stoveDevice: StoveDevice): Boolean {
        throw unSupportException()
    }

    override fun tryGetSwitchProperties(properties: Map<SPlusHeaterPropertyClass, PropertyValue>): Boolean {
        return properties[SPlusHeaterPropertyClass.Switch]?.asInt() == 1
    }

    override fun tryGetPreStartHour(stoveDevice: StoveDevice): Int {
        throw unSupportException()
    }

    override fun tryGetPreStartMin(stoveDevice: StoveDevice): Int {
        throw unSupportException()
    }

    override fun tryGetPreEndHour(stoveDevice: StoveDevice): Int {
        throw unSupportException()
    }

    override fun tryGetPreEndMin(stoveDevice: StoveDevice): Int {
        throw unSupportException()
    }

    /**
     * Power reads the Switch property and returns its raw int, or 0 when it is absent, instead of
     * collapsing it to a boolean as tryGetSwitch does.
     */
    override fun tryGetPower(stoveDevice: StoveDevice): Int {
        val property = stoveDevice.properties.asMap()[SPlusHeaterPropertyClass.Switch]
        return property?.asInt() ?: 0
    }

    // Errors are read through tryGetAnXinZhiShi / tryGetErrorTypeAndValue instead
    override fun tryGetError(stoveDevice: StoveDevice): Int {
        error("见tryGetAnXinZhiShi")
    }

    override fun tryGetWorkStatus(stoveDevice: StoveDevice): Int {
        throw unSupportException()
    }

    override fun tryGetVolume(stoveDevice: StoveDevice): Int {
        val property = stoveDevice.properties.asMap()[SPlusHeaterPropertyClass.Volume]
        return property?.asInt() ?: 0
    }

    override fun tryGetRssi(stoveDevice: StoveDevice): Int {
        val property = stoveDevice.properties.asMap()[SPlusHeaterPropertyClass.Rssi]
        return property?.asInt() ?: 0
    }

    override fun tryGetVersion(stoveDevice: StoveDevice): String {
        val property = stoveDevice.properties.asMap()[SPlusHeaterPropertyClass.Version]
        // A missing Version becomes an empty string, which is logged before it is returned.
        return (property?.asString() ?: "").also { LogUtil.i("version:$it", "tryGetVersion") }
    }

    /**
     * Throws IllegalStateException when DeviceStore.current has no current stove device. Otherwise
     * it publishes a single IntProperty for Temperature and returns whatever publishProperties
     * reports.
     */
    override suspend fun trySetTemperature(value: Int): Boolean {
        val deviceStore = DeviceStore.current
        val stoveDevice = deviceStore.currentStoveDevice ?: error("没有设备")
        val mqttManager = deviceStore.mqttManager
        val properties = IntProperty(SPlusHeaterPropertyClass.Temperature.key, value)
        return mqttManager.publishProperties(stoveDevice.device, properties)
    }

    /**
     * True only when Repeat is exactly 1.
     */
    fun tryGetCycle(stoveDevice: StoveDevice): Boolean {
        val property = stoveDevice.properties.asMap()[SPlusHeaterPropertyClass.Repeat]
        return property?.asInt() == 1
    }

    /**
     * True when none of the three error lists reports an error, meaning the ranked result is NAN.
     */
    fun tryGetAnXinZhiShi(stoveDevice: StoveDevice): Boolean {
        return tryGetErrorTypeAndValueInternal(
            tryGetErrorList(stoveDevice)
        ).isNaN()
    }

    /**
     * Runs the same check on a raw map; tryGetErrorProperties delegates here, so that override is
     * also true only when there is no error.
     */
    fun tryGetAnXinZhiShi(properties: Map<SPlusHeaterPropertyClass, PropertyValue>): Boolean {
        return tryGetErrorTypeAndValueInternal(
            errorListInternal(properties)
        ).isNaN()
    }

    /**
     * Logs the whole property set and then ranks the three error lists as
     * tryGetErrorTypeAndValueInternal does.
     */
    fun tryGetErrorTypeAndValue(stoveDevice: StoveDevice): Pair<ErrorType, List<Int>> {
        val errorList = errorListInternal(stoveDevice.properties.asMap())
        LogUtil.i("${stoveDevice.properties}", "errorListInternal")
        return tryGetErrorTypeAndValueInternal(errorList)
    }

    /**
     * The first list in severity order whose hasError is true wins, and it is returned with its
     * own values. For example, if both the middle and lower lists report errors, the result is
     * Middle paired with the middle list, and the lower list is never examined.
     */
    private fun tryGetErrorTypeAndValueInternal(errorList: Triple<List<Int>, List<Int>, List<Int>>): Pair<ErrorType, List<Int>> {
        val (seniorError, middleError, lowerError) = errorList
        return when {
            seniorError.hasError() -> {
                LogUtil.e("handleError seniorError = $seniorError", "tryGetErrorTypeAndValueInternal")
                seniorError.parseError()
                ErrorType.Senior to seniorError
            }
            middleError.hasError() -> {
                LogUtil.e("handleError middleError = $middleError", "tryGetErrorTypeAndValueInternal")
                middleError.parseError()
                ErrorType.Middle to middleError
            }
            lowerError.hasError() -> {
                LogUtil.e("handleError lowerError = $lowerError", "tryGetErrorTypeAndValueInternal")
                lowerError.parseError()
                ErrorType.Lower to lowerError
            }
            else ->
                ErrorType.NAN to emptyList()
        }
    }

    /**
     * A missing key reaches asIntArray as null. That call still yields a list, so the triple
     * always holds three lists.
     */
    private fun errorListInternal(properties: Map<SPlusHeaterPropertyClass, PropertyValue>): Triple<List<Int>, List<Int>, List<Int>> {
        val seniorError = properties[SPlusHeaterPropertyClass.SeniorError].asIntArray()
        val middleError = properties[SPlusHeaterPropertyClass.MiddleError].asIntArray()
        val lowerError = properties[SPlusHeaterPropertyClass.LowerError].asIntArray()
        LogUtil.i("$seniorError/$middleError/$lowerError", "errorListInternal")
        return Triple(seniorError, middleError, lowerError)
    }

    private fun tryGetErrorList(stoveDevice: StoveDevice): Triple<List<Int>, List<Int>, List<Int>> {
        return errorListInternal(stoveDevice.properties.asMap())
    }

    override fun tryGetErrorProperties(properties: Map<SPlusHeaterPropertyClass, PropertyValue>): Boolean {
        return tryGetAnXinZhiShi(properties)
    }

    /**
     * Appointments are sorted ascending by startHour. Because sortedBy is stable, entries with the
     * same start hour keep their parse order.
     */
    override fun tryGetAppointment(stoveDevice: StoveDevice): List<Appointment> {
        return tryGetAppointmentFromProperties(stoveDevice.properties.asMap())
            .sortedBy { it.startHour }
    }

    /**
     * A missing or empty Time string returns an empty list before parseAppointment runs; otherwise
     * the string is parsed with the flag false.
     */
    override fun tryGetAppointmentFromProperties(properties: Map<SPlusHeaterPropertyClass, PropertyValue>): List<Appointment> {
        val property = properties[SPlusHeaterPropertyClass.Time]
        val content = property?.asString() ?: ""
        if (content.isEmpty()) return emptyList()
        return parseAppointment(content, false)
    }

    /**
     * True only when Flame is exactly 1; the map overload below applies the same rule.
     */
    fun tryHeatingStatus(stoveDevice: StoveDevice): Boolean {
        val property = stoveDevice.properties.asMap()[SPlusHeaterPropertyClass.Flame]
        return property?.asInt() == 1
    }

    fun tryHeatingStatus(properties: Map<SPlusHeaterPropertyClass, PropertyValue>): Boolean {
        return properties[SPlusHeaterPropertyClass.Flame]?.asInt() == 1
    }

    /**
     * Reads AutoSwitch, despite the local name, and is true only for 1.
     */
    fun tryGetSiJiHengWen(stoveDevice: StoveDevice): Boolean {
        val flame = stoveDevice.properties.asMap()[SPlusHeaterPropertyClass.AutoSwitch]?.asInt()
        return flame == 1
    }

    fun tryGetSiJiHengWen(properties: Map<SPlusHeaterPropertyClass, PropertyValue>): Boolean {
        val flame = properties[SPlusHeaterPropertyClass.AutoSwitch]?.asInt()
        return flame == 1
    }

    /**
     * Every unsupported getter throws this one object instance, so its stack trace is the one
     * captured when the object was created, not at each throw.
     */
    private object UnSupportException : IllegalStateException("s-plus不支持")
    private fun unSupportException() = UnSupportException

}
