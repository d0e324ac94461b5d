/*
 * Turns MQTT property payloads into the app's device models. parseMqttJsonToDeviceDetailCommon
 * picks a branch by product type and has the product parse the JSON into a property map. A self
 * heater map goes to parseMqttJsonToDeviceDetailForProduct02, which writes each known property
 * into a DeviceDetail; the appointment property is itself a JSON list, decoded by
 * parseAppointment. Stove maps are copied straight into a StoveDevice's property store by
 * parseMqttJsonToDeviceDetailForProductStove. The mapping functions change and return the object
 * they are given, and the detail mappers catch failures per property so one bad value does not
 * lose the rest.
 */
package com.pelralia.ns.data.module.mqtt.data

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.DeviceDetail
import com.pelralia.ns.data.model.IntArrayProperty
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.StringProperty
import com.pelralia.ns.data.module.mqtt.hadlinks.mqttGson
import com.pelralia.ns.data.module.mqtt.manager.AppointmentMqttDataInner
import com.pelralia.ns.data.module.mqtt.manager.toBean
import com.pelralia.ns.data.module.mqtt.manager.toBean2
import com.pelralia.ns.data.module.mqtt.tsl.BaiduHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.BaiduHeaterPropertyClass
import com.pelralia.ns.data.module.mqtt.tsl.Product
import com.pelralia.ns.data.module.mqtt.tsl.PropertyClassInterface
import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterPropertyClass
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveProduct
import com.pelralia.ns.data.module.mqtt.tsl.unSupportBaidu
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.google.gson.reflect.TypeToken

/**
 * Returns defaultDetail for blank JSON, for a product type with no branch, and whenever parsing or
 * mapping throws, so on any failure the caller gets its previous state back. No device is passed
 * on to the self heater mapper, so a Time property there is applied to the appointment list.
 */
fun parseMqttJsonToDeviceDetailCommon(
    json: String,
    defaultDetail: DeviceDetail?,
    product: Product<*>,
    tag: String
): DeviceDetail? {
    try {
        LogUtil.e("========================", "parseMqttJsonToDeviceDetailCommon")
        LogUtil.e("$tag parse前 json=$json ", "parseMqttJsonToDeviceDetailCommon")
        LogUtil.e("$tag parse前 defaultDetail=$defaultDetail ", "parseMqttJsonToDeviceDetailCommon")
        // 如果 json 数据为空，直接使用默认值
        if (json.isBlank()) {
            return defaultDetail
        }
        return when (product) {
            is BaiduHeaterProduct -> {
                LogUtil.e("SelfHeaterProduct 百度热水器", "parseMqttJsonToDeviceDetailCommon")
                // Whatever unSupportBaidu returns becomes the result; if it throws, the catch
                // below turns that into defaultDetail.
                unSupportBaidu()
            }

            is SelfHeaterProduct -> {
                LogUtil.e("SelfHeaterProduct 自有热水器", "parseMqttJsonToDeviceDetailCommon")
                // defaultDetail is updated in place and returned; when it is null, a new empty
                // detail is filled instead.
                parseMqttJsonToDeviceDetailForProduct02(
                    product.parse(json, "parseMqttJsonToDeviceDetailCommon::SelfHeaterProduct"), defaultDetail
                )
            }

            is SelfStoveProduct -> {
                LogUtil.e("SelfHeaterProduct 自有采暖炉", "parseMqttJsonToDeviceDetailCommon")
                // The stove map is only logged, and this path returns null rather than
                // defaultDetail, so callers must handle null for stove products.
                val propertyMap = product.parse(json, "parseMqttJsonToDeviceDetailCommon::SelfHeaterProduct")
                LogUtil.e("propertyMap=${propertyMap}", "ccccccccccc")
                return null
            }

            else -> throw IllegalStateException("不支持的设备")
        }
    } catch (@Suppress("UNUSED_VARIABLE") t: Throwable) {
        // Reached for product types with no branch (the else branch throws) and for any failure in
        // parsing or mapping; the cause itself is not logged.
        LogUtil.e("SelfHeaterProduct 不支持的设备", "parseMqttJsonToDeviceDetailCommon")
        return defaultDetail
    }
}

private fun logProduct01FromBaidu(text: String) {
    LogUtil.i(text, "json2Detail")
}

/**
 * Applies Baidu heater properties to defaultDetail, or to a fresh empty detail, and returns that
 * same object. Each entry has its own try, so a null or wrongly typed value fails its cast, is
 * logged and skipped, and later entries still apply.
 */
@Deprecated(message = "delete")
@Suppress("unused")
fun parseMqttJsonToDeviceDetailForProduct01FromBaidu(
    propertyMap: Map<BaiduHeaterPropertyClass, PropertyValue?>,
    defaultDetail: DeviceDetail? = null
): DeviceDetail {
    val result = defaultDetail ?: DeviceDetail.empty() // 使用默认值或者空的DeviceDetail实例
    logProduct01FromBaidu(">>> value:$propertyMap <<<")
    try {
        propertyMap.forEach { (propertyClass, propertyValue) ->
            try {
            when (propertyClass) {
                BaiduHeaterPropertyClass.Switch -> {
                    logProduct01FromBaidu(">>> Switch : $propertyValue")
                    // Any nonzero value counts as on, so 2 also gives true.
                    result.switch = (propertyValue as IntProperty).value != 0
                }
                BaiduHeaterPropertyClass.Repeat -> {
                    logProduct01FromBaidu(">>> Repeat :  $propertyValue")
                    // One integer drives two flags: 1 sets cycle, 2 sets zenYa, and any other
                    // value clears both.
                    val value = (propertyValue as IntProperty).value
                    result.cycle = value == 1
                    result.zenYa = value == 2
                }
                BaiduHeaterPropertyClass.ChildLock -> {
                    logProduct01FromBaidu(">>> ChildLock : $propertyValue")
                    result.childLock = (propertyValue as IntProperty).value != 0
                }
                BaiduHeaterPropertyClass.ErrorCode -> {
                    logProduct01FromBaidu(">>> ErrorCode :  $propertyValue")
                    result.errorCode = (propertyValue as IntProperty).value
                }
                BaiduHeaterPropertyClass.Status -> {
                    logProduct01FromBaidu(">>> Status :  $propertyValue")
                    // Status arrives as text here; only the exact, case-sensitive string "online"
                    // gives true, and a null value gives false.
                    result.status = (propertyValue as StringProperty).value == "online"
                }
                BaiduHeaterPropertyClass.Temperature -> {
                    logProduct01FromBaidu(">>> Temperature :  $propertyValue")
                    result.temperature = (propertyValue as IntProperty).value
                }
                BaiduHeaterPropertyClass.Volume -> {
                    logProduct01FromBaidu(">>> Volume :  $propertyValue")
                    result.volume = (propertyValue as IntProperty).value
                }
                BaiduHeaterPropertyClass.Flame -> {
                    logProduct01FromBaidu(">>> Flame :  $propertyValue")
                    result.flame = (propertyValue as IntProperty).value != 0
                }
                BaiduHeaterPropertyClass.Eco -> {
                    logProduct01FromBaidu(">>> Eco :  $propertyValue")
                    result.eco = (propertyValue as IntProperty).value != 0
                }
                BaiduHeaterPropertyClass.Rssi -> {
                    logProduct01FromBaidu(">>> Rssi :  $propertyValue")
                    result.rssi = (propertyValue as IntProperty).value
                }
                BaiduHeaterPropertyClass.MiddleError -> {
                    logProduct01FromBaidu(">>> MiddleError :  $propertyValue")
                    // The three error levels arrive as integer arrays and replace the previous
                    // arrays as a whole.
                    result.middleError = (propertyValue as IntArrayProperty).value
                }
                BaiduHeaterPropertyClass.SeniorError -> {
                    logProduct01FromBaidu(">>> SeniorError :  $propertyValue")
                    result.seniorError = (propertyValue as IntArrayProperty).value
                }
                BaiduHeaterPropertyClass.LowerError -> {
                    logProduct01FromBaidu(">>> LowerError :  $propertyValue")
                    result.lowerError = (propertyValue as IntArrayProperty).value
                }
                else -> {
                    // Properties with no mapping are logged and leave result untouched.
                    logProduct01FromBaidu(">>> other ${propertyClass}")
                }
            }
            } catch (t: Throwable) {
                t.printStackTrace()
                logProduct01FromBaidu(">>> ${propertyClass} failed :  $t")
            }
        }
    } catch (t: Throwable) {
    }
    return result
}

private fun logProduct02(text: String) {
    LogUtil.i(text, "NoritzPropertyClass")
}

/**
 * Maps self heater properties, including version, online flag and appointments, onto defaultDetail
 * when one is given, so the caller's object changes. device matters only for the appointment rule
 * under Time.
 */
fun parseMqttJsonToDeviceDetailForProduct02(
    propertyMap: Map<SelfHeaterPropertyClass, PropertyValue?>,
    defaultDetail: DeviceDetail? = null,
    device: MqttDevice? = null
): DeviceDetail {
    val result = defaultDetail ?: DeviceDetail.empty() // 使用默认值或者空的DeviceDetail实例
    logProduct02(">>> value:$propertyMap <<<")
    try {
        // A null or mistyped value makes its cast throw. That entry is logged and skipped, and the
        // remaining entries are still applied.
        propertyMap.forEach { (propertyClass, propertyValue) ->
            try {
            when (propertyClass) {
                SelfHeaterPropertyClass.Switch -> {
                    logProduct02(">>> Switch : $propertyValue")
                    // Any nonzero value means on, so 2 also gives true.
                    result.switch = (propertyValue as IntProperty).value != 0
                }
                SelfHeaterPropertyClass.Repeat -> {
                    logProduct02(">>> Repeat :  $propertyValue")
                    // 1 selects cycle and 2 selects zenYa; other values clear both.
                    val value = (propertyValue as IntProperty).value
                    result.cycle = value == 1
                    result.zenYa = value == 2
                }
                SelfHeaterPropertyClass.Version -> {
                    logProduct02(">>> Version :  $propertyValue")
                    // A missing or non-text version becomes an empty string instead of failing the
                    // entry.
                    result.version = if (propertyValue is StringProperty) {
                        propertyValue.value ?: ""
                    } else {
                        ""
                    }
                }
                SelfHeaterPropertyClass.Online -> {
                    logProduct02(">>> Online :  $propertyValue")
                    // Online is numeric here, unlike the Baidu text status: only 1 means online,
                    // so 0 and 2 both give false.
                    result.status = (propertyValue as IntProperty).value == 1
                }
                SelfHeaterPropertyClass.ChildLock -> {
                    logProduct02(">>> ChildLock : $propertyValue")
                    result.childLock = (propertyValue as IntProperty).value != 0
                }
                SelfHeaterPropertyClass.ErrorCode -> {
                    logProduct02(">>> ErrorCode :  $propertyValue")
                    result.errorCode = (propertyValue as IntProperty).value
                }
                SelfHeaterPropertyClass.Temperature -> {
                    logProduct02(">>> Temperature :  $propertyValue")
                    result.temperature = (propertyValue as IntProperty).value
                }
                SelfHeaterPropertyClass.Volume -> {
                    logProduct02(">>> Volume :  $propertyValue")
                    result.volume = (propertyValue as IntProperty).value
                }
                SelfHeaterPropertyClass.Flame -> {
                    logProduct02(">>> Flame :  $propertyValue")
                    result.flame = (propertyValue as IntProperty).value != 0
                }
                SelfHeaterPropertyClass.Eco -> {
                    logProduct02(">>> Eco :  $propertyValue")
                    result.eco = (propertyValue as IntProperty).value != 0
                }
                SelfHeaterPropertyClass.Rssi -> {
                    logProduct02(">>> Rssi :  $propertyValue")
                    result.rssi = (propertyValue as IntProperty).value
                }
                SelfHeaterPropertyClass.MiddleError -> {
                    logProduct02(">>> parseMqttJsonToDeviceDetailForProduct02 MiddleError :  $propertyValue")
                    // Error arrays replace the previous ones as a whole.
                    result.middleError = (propertyValue as IntArrayProperty).value
                }
                SelfHeaterPropertyClass.SeniorError -> {
                    logProduct02(">>> parseMqttJsonToDeviceDetailForProduct02 SeniorError :  $propertyValue")
                    result.seniorError = (propertyValue as IntArrayProperty).value
                }
                SelfHeaterPropertyClass.LowerError -> {
                    logProduct02(">>> parseMqttJsonToDeviceDetailForProduct02 LowerError :  $propertyValue")
                    result.lowerError = (propertyValue as IntArrayProperty).value
                }
                SelfHeaterPropertyClass.Time -> {
                    // A bad appointment payload must not stop the remaining properties from being applied
                    try {
                        logProduct02(">>> Time :  $propertyValue")
                        val parseAppointment =
                            parseAppointment(if (propertyValue is StringProperty) propertyValue.value ?: "" else "")
                        // The new list is kept unless device is a Device whose from is Baidu; a
                        // null or non-Device device always takes it, as in calls from
                        // parseMqttJsonToDeviceDetailCommon.
                        if ((device as? Device)?.from != ProductFrom.From.Baidu)
                        result.appointmentList = parseAppointment
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                }
                else -> {
                    // Other properties are logged and ignored.
                    logProduct02(">>> other ${propertyClass}")
                }
            }
            } catch (t: Throwable) {
                t.printStackTrace()
                logProduct02(">>> parseMqttJsonToDeviceDetailForProduct02 ${propertyClass} failed :  $t")
            }
        }
        logProduct02(">>> parseMqttJsonToDeviceDetailForProduct02 result :  $result")
    } catch (t: Throwable) {
    }
    return result
}

/**
 * Converts each decoded entry with toBean, or toBean2 when elect is true. Any throw from decoding
 * or converting returns an empty list, so in the self heater mapper a bad payload can replace the
 * appointment list with an empty one.
 */
fun parseAppointment(json: String, elect: Boolean = false): List<Appointment> {
    return try {
        // The TypeToken keeps the element type that erasure would drop, so Gson builds
        // AppointmentMqttDataInner objects rather than generic maps.
        val type = object : TypeToken<List<AppointmentMqttDataInner>>() {}.type
        val list = mqttGson.fromJson<List<AppointmentMqttDataInner>>(json, type)
        list.map { if (elect) it.toBean2() else it.toBean() }
    } catch (t: Throwable) {
        emptyList()
    }
}

private fun logStove(text: String) {
    LogUtil.i(text, "parseMqttJsonToDeviceDetailForProductStove")
}

/**
 * Writes every entry of propertyMap into device.properties and returns that same device, so the
 * caller's StoveDevice changes in place. One try covers the whole loop, so a throw stops the copy
 * and entries already written stay.
 */
fun parseMqttJsonToDeviceDetailForProductStove(
    propertyMap: Map<PropertyClassInterface, PropertyValue>,
    device: StoveDevice
): StoveDevice {

    val property = device.properties
    try {
        propertyMap.forEach { (propertyClass, propertyValue) ->
            property[propertyClass] = propertyValue
        }
        logStove(">>> result :  $property")
    } catch (t: Throwable) {
        t.printStackTrace()
        logStove(">>> result :  $t")
    }
    logStove(">>> result :  ${device.properties}")
    return device
}
