/*
 * Reads and writes the electric heater's device properties for
 * AbstractElectGetterAndSetterProvider. Each getter looks up one ElectHeaterPropertyClass key,
 * either in the StoveDevice's properties map or in a map passed in, and converts the value with
 * asInt or asString. When the key is absent, a getter falls back to 0, false, an empty string or
 * an empty list. trySetTemperature is the class's only writer and publishes through the MQTT
 * manager of the current DeviceStore.
 */
package com.pelralia.ns.data.module.mqtt.tsl.kv

import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.asInt
import com.pelralia.ns.data.model.asString
import com.pelralia.ns.data.module.mqtt.data.parseAppointment
import com.pelralia.ns.data.module.mqtt.manager.publishProperties
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterPropertyClass
import com.pelralia.ns.ui.device.elect.mvx.DeviceStore
import com.pelralia.ns.ui.device.stove.data.StoveDevice

class NormalElectGetterAndSetterProvider : AbstractElectGetterAndSetterProvider<ElectHeaterPropertyClass>() {
    override fun tryGetSwitch(stoveDevice: StoveDevice): Boolean {
        // True only when Switch is present and its int equals SwitchValue.ON. A missing key gives
        // null, which never equals that value, so the result is false.
        return stoveDevice.properties.asMap()[ElectHeaterPropertyClass.Switch]?.asInt() ==
                ElectHeaterPropertyClass.SwitchValue.ON.value
    }

    override fun tryGetOnLine(stoveDevice: StoveDevice): Boolean {
        return stoveDevice.properties.asMap()[ElectHeaterPropertyClass.Online]?.asInt() ==
                ElectHeaterPropertyClass.OnLineValue.On.value
    }

    override fun tryGetCurrentTemp(stoveDevice: StoveDevice): Int {
        // A missing CurrentTemp yields 0, so callers cannot tell an absent reading from a real
        // reading of 0; the other Int getters behave the same way.
        return stoveDevice.properties.asMap()[ElectHeaterPropertyClass.CurrentTemp]?.asInt() ?: 0
    }

    override fun tryGetWorkMode(stoveDevice: StoveDevice): Int {
        return stoveDevice.properties.asMap()[ElectHeaterPropertyClass.WorkMode]?.asInt() ?: 0
    }

    /**
     * This and the other map-taking overrides mirror the StoveDevice getters for when only a
     * property map is at hand. The isYuyue, isHeating, isSuRe and isJieNeng map extensions read
     * WorkStatus and WorkMode through them.
     */
    override fun tryGetTemperatureFromProperties(properties: Map<ElectHeaterPropertyClass, PropertyValue>): Int {
        return properties[ElectHeaterPropertyClass.Temperature]?.asInt() ?: 0
    }

    override fun tryGetWorkModeFromProperties(properties: Map<ElectHeaterPropertyClass, PropertyValue>): Int {
        return properties[ElectHeaterPropertyClass.WorkMode]?.asInt() ?: 0
    }

    override fun tryGetWorkStatusFromProperties(properties: Map<ElectHeaterPropertyClass, PropertyValue>): Int {
        return properties[ElectHeaterPropertyClass.WorkStatus]?.asInt() ?: 0
    }

    override fun tryGetTemperature(stoveDevice: StoveDevice): Int {
        return stoveDevice.properties.asMap()[ElectHeaterPropertyClass.Temperature]?.asInt() ?: 0
    }

    override fun tryGetPreSwitch(stoveDevice: StoveDevice): Boolean {
        return stoveDevice.properties.asMap()[ElectHeaterPropertyClass.PreSwitch]?.asInt() ==
                ElectHeaterPropertyClass.PreSwitchValue.ON.value
    }

    override fun tryGetSwitchProperties(properties: Map<ElectHeaterPropertyClass, PropertyValue>): Boolean {
        return properties[ElectHeaterPropertyClass.Switch]?.asInt() == ElectHeaterPropertyClass.PreSwitchValue.ON.value
    }

    override fun tryGetPreStartHour(stoveDevice: StoveDevice): Int {
        return stoveDevice.properties.asMap()[ElectHeaterPropertyClass.PreStartHour]?.asInt() ?: 0
    }

    override fun tryGetPreStartMin(stoveDevice: StoveDevice): Int {
        return stoveDevice.properties.asMap()[ElectHeaterPropertyClass.PreStartMin]?.asInt() ?: 0
    }

    override fun tryGetPreEndHour(stoveDevice: StoveDevice): Int {
        return stoveDevice.properties.asMap()[ElectHeaterPropertyClass.PreEndHour]?.asInt() ?: 0
    }

    override fun tryGetPreEndMin(stoveDevice: StoveDevice): Int {
        return stoveDevice.properties.asMap()[ElectHeaterPropertyClass.PreEndMin]?.asInt() ?: 0
    }

    override fun tryGetPower(stoveDevice: StoveDevice): Int {
        return stoveDevice.properties.asMap()[ElectHeaterPropertyClass.Power]?.asInt() ?: 0
    }

    override fun tryGetError(stoveDevice: StoveDevice): Int {
        return stoveDevice.properties.asMap()[ElectHeaterPropertyClass.Error]?.asInt() ?: 0
    }

    override fun tryGetErrorProperties(properties: Map<ElectHeaterPropertyClass, PropertyValue>): Boolean {
        // Unlike tryGetError, this returns a Boolean: true only when Error equals
        // ErrorValue.Normal. A missing key therefore gives false, not 0.
        return properties[ElectHeaterPropertyClass.Error]?.asInt() == ElectHeaterPropertyClass.ErrorValue.Normal.value
    }

    override fun tryGetWorkStatus(stoveDevice: StoveDevice): Int {
        return stoveDevice.properties.asMap()[ElectHeaterPropertyClass.WorkStatus]?.asInt() ?: 0
    }

    override fun tryGetVolume(stoveDevice: StoveDevice): Int {
        return stoveDevice.properties.asMap()[ElectHeaterPropertyClass.Volume]?.asInt() ?: 0
    }

    override fun tryGetRssi(stoveDevice: StoveDevice): Int {
        return stoveDevice.properties.asMap()[ElectHeaterPropertyClass.Rssi]?.asInt() ?: 0
    }

    override fun tryGetVersion(stoveDevice: StoveDevice): String {
        // Version is read as a string; an absent key gives an empty string rather than null.
        return stoveDevice.properties.asMap()[ElectHeaterPropertyClass.Version]?.asString() ?: ""
    }

    override fun tryGetAppointment(stoveDevice: StoveDevice): List<Appointment> {
        // Delegates to the map version so both entry points share the same empty check and
        // parsing.
        return tryGetAppointmentFromProperties(stoveDevice.properties.asMap())
    }

    override fun tryGetAppointmentFromProperties(properties: Map<ElectHeaterPropertyClass, PropertyValue>): List<Appointment> {
        val value = properties[ElectHeaterPropertyClass.Time]?.asString() ?: ""
        // A missing Time key and an empty string both end here with an empty list, so
        // parseAppointment only ever receives non-empty text.
        if (value.isEmpty()) return emptyList()
        return parseAppointment(value, false)
    }


    override suspend fun trySetTemperature(value: Int): Boolean {
        // Uses whichever device DeviceStore.current holds at call time rather than one passed in,
        // so a device must already be selected before calling.
        val store = DeviceStore.current
        val stoveDevice = store.currentStoveDevice
        // checkNotNull throws IllegalStateException with this message when no device is selected,
        // instead of returning false. It also smart-casts stoveDevice to non-null for the call
        // below.
        checkNotNull(stoveDevice) { "没有设备" }
        // Sends one IntProperty keyed by Temperature.key carrying the raw value and returns the
        // Boolean that publishProperties reports. No range check is applied to value here.
        return store.mqttManager.publishProperties(
            stoveDevice.device,
            IntProperty(ElectHeaterPropertyClass.Temperature.key, value)
        )
    }




}
