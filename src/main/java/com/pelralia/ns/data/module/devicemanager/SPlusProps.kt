/*
 * Reads and writes property values for one device type, keyed by the entries in props. The readers
 * are extension functions on a property map. The flag readers treat an integer 1 as true and any
 * other integer as false. They fall back to a default when the key is absent or the lookup or
 * asInt yields null. The writers build SetMQTTMessage payloads that encode booleans as 1 or 0, or
 * hand appointment changes to appointmentAddInternal.
 */
package com.pelralia.ns.data.module.devicemanager

import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.asInt
import com.pelralia.ns.data.model.asString
import com.pelralia.ns.data.model.isOpenedExt
import com.pelralia.ns.data.module.mqtt.data.parseAppointment
import com.pelralia.ns.data.module.mqtt.hadlinks.SetMQTTMessage
import com.pelralia.ns.data.module.mqtt.manager.AppointmentMqttDataOuterNormal
import com.pelralia.ns.data.module.mqtt.manager.appointmentAddInternal
import com.pelralia.ns.data.module.mqtt.tsl.splus.isNaN
import kotlin.collections.emptyList
import kotlin.collections.mapOf

object SPlusProps : CommonPropsScope() {

    /**
     * Lazy, so the array is built once on first access; propsWithDefaultValue reads it, so
     * touching that map also builds this array.
     */
    val props: Array<Props> by lazy {
        arrayOf(
            Props.Basic.Mac,
            Props.Basic.Version,
            Props.Basic.Status,
            Props.Ota.OTAResult,
            Props.Ota.OTAUrl,
            Props.Error.SeniorError,
            Props.Error.MiddleError,
            Props.Error.LowerError,
            Props.Switch,
            Props.ChildLock,
            Props.Temperature,
            Props.Eco,
            Props.OutTemp,
            Props.Volume,
            Props.Rssi,
            Props.Online,
            Props.Time,
            Props.AutoSwitch,
            Props.Flame,
            Props.Repeat,
            Props.Ota.FOTA
        )
    }

    /**
     * Maps every key in props to null; associate keeps one entry per key, so a repeated key would
     * appear only once.
     */
    val propsWithDefaultValue: Map<String, Any?> by lazy {
        props.associate {
            it.key to null
        }
    }

    /**
     * Example: an AutoSwitch value of 1 gives true, while 0 or 2 give false; a missing key or a
     * null asInt result gives defaultValue.
     */
    fun Map<String, PropertyValue?>.tryGetSiJiHengWen(defaultValue: Boolean = false): Boolean {
        return this[Props.AutoSwitch.key]?.asInt()?.let {
            it == 1
        } ?: defaultValue
    }

    @Deprecated("无故障")
    fun Map<String, PropertyValue?>.tryGetAnXinZhiShi(): Boolean {
        return tryGetErrorInfoForHeating().isNaN()
    }

    /**
     * Same 1-means-true rule as the other flag readers, applied to the Flame key.
     */
    fun Map<String, PropertyValue?>.tryGetHeatingStatus(defaultValue: Boolean = false): Boolean {
        return this[Props.Flame.key]?.asInt()?.let {
            it == 1
        } ?: defaultValue
    }

    /**
     * Reads Repeat with the 1-means-true rule, so it matches the 1/0 encoding that
     * generateCycleForDown sends.
     */
    fun Map<String, PropertyValue?>.tryGetCycle(defaultValue: Boolean = false): Boolean {
        return this[Props.Repeat.key]?.asInt()?.let {
            it == 1
        } ?: defaultValue
    }

    /**
     * The result comes only from the parsed appointment list, so an absent Time value yields
     * whatever isOpenedExt reports for an empty list.
     */
    fun Map<String, PropertyValue?>.tryGetYuYueOn(defaultValue: Boolean = false): Boolean {
        return tryGetAppointment().isOpenedExt
    }

    fun Map<String, PropertyValue?>.tryGetAppointment(): List<Appointment> {
        // A missing Time value becomes an empty string, so it takes the early empty-list return
        // and never reaches parseAppointment.
        val value = this[Props.Time.key]?.asString() ?: ""
        if (value.isEmpty()) return emptyList()
        return parseAppointment(value, false)
    }

    /**
     * A single-entry payload; temp is sent as given, with no range check here.
     */
    fun generateTemperatureForDown(temp: Int): SetMQTTMessage<Map<String, Any>> {
        return SetMQTTMessage(mapOf(Props.Temperature.key to temp))
    }

    fun generateCycleForDown(value: Boolean): SetMQTTMessage<Map<String, Any>> {
        return SetMQTTMessage(
            mapOf(
                Props.Repeat.key to if (value) {
                    1
                } else {
                    0
                }
            )
        )
    }

    /**
     * Encodes true as 1 and false as 0, which is what tryGetSiJiHengWen decodes from AutoSwitch.
     */
    fun generateSiJiHengWenForDown(value: Boolean): SetMQTTMessage<Map<String, Any>> {
        return SetMQTTMessage(
            mapOf(
                Props.AutoSwitch.key to if (value) {
                    1
                } else {
                    0
                }
            )
        )
    }

    fun generateSwitchForDown(value: Boolean): SetMQTTMessage<Map<String, Any>> {
        return SetMQTTMessage(
            mapOf(
                Props.Switch.key to if (value) {
                    1
                } else {
                    0
                }
            )
        )
    }

    /**
     * appointmentAddInternal builds the payload, so this message carries that structure rather
     * than a single-key map like the other setters.
     */
    fun generateYuYueForDown(
        appointment: Appointment,
        addOrDelete: Boolean
    ): SetMQTTMessage<AppointmentMqttDataOuterNormal> {
        return SetMQTTMessage(
            appointmentAddInternal(appointment, addOrDelete)
        )
    }
}
