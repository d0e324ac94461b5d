/*
 * Reads stove readings out of a map of property keys to raw values, turning each value into an
 * Int, a String or a parsed object, with a fixed fallback when the key is missing. Most getters
 * read one key. The go-out, go-out check and timing-mode getters all build on the heating-mode
 * getter. The working-status label combines the power, flame and work-status getters. Bit helpers
 * edit the heating-mode value, and small helpers convert or check raw numbers. No state is shared,
 * so the functions can be called in any order.
 */
package com.pelralia.ns.data.module.mqtt.tsl.kv

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.ObjectProperty
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.asInt
import com.pelralia.ns.data.model.asString
import com.pelralia.ns.data.module.mqtt.tsl.SelfStovePropertyClass
import com.pelralia.ns.data.module.mqtt.tsl.SelfStovePropertyClass.StovePropertyBathTemperature
import com.pelralia.ns.data.module.mqtt.tsl.SelfStovePropertyClass.StovePropertyCycle
import com.pelralia.ns.data.module.mqtt.tsl.SelfStovePropertyClass.StovePropertyEnvTemperature
import com.pelralia.ns.data.module.mqtt.tsl.SelfStovePropertyClass.StovePropertyFaultRecord
import com.pelralia.ns.data.module.mqtt.tsl.SelfStovePropertyClass.StovePropertyFlameStatus
import com.pelralia.ns.data.module.mqtt.tsl.SelfStovePropertyClass.StovePropertyGoOut
import com.pelralia.ns.data.module.mqtt.tsl.SelfStovePropertyClass.StovePropertyHeatWorkStatus
import com.pelralia.ns.data.module.mqtt.tsl.SelfStovePropertyClass.StovePropertyHeatingMode
import com.pelralia.ns.data.module.mqtt.tsl.SelfStovePropertyClass.StovePropertyHeatingSwitch
import com.pelralia.ns.data.module.mqtt.tsl.SelfStovePropertyClass.StovePropertyMaintenanceDuration
import com.pelralia.ns.data.module.mqtt.tsl.SelfStovePropertyClass.StovePropertyMode
import com.pelralia.ns.data.module.mqtt.tsl.SelfStovePropertyClass.StovePropertyPowerState
import com.pelralia.ns.data.module.mqtt.tsl.SelfStovePropertyClass.StovePropertyPressure
import com.pelralia.ns.data.module.mqtt.tsl.SelfStovePropertyClass.StovePropertyTargetTemperature
import com.pelralia.ns.data.module.mqtt.tsl.SelfStovePropertyClass.StovePropertyTiming
import com.pelralia.ns.data.module.mqtt.tsl.SelfStovePropertyClass.StovePropertyWaterFlow
import com.pelralia.ns.data.module.mqtt.tsl.SelfStovePropertyClass.Version
import com.pelralia.ns.data.module.mqtt.tsl.kv.SelfStoveErrorCode.E10
import com.pelralia.ns.data.module.mqtt.tsl.kv.SelfStoveErrorCode.E88
import com.pelralia.ns.ui.device.stove.data.GoOutData
import com.pelralia.ns.ui.device.stove.data.HeatingMode
import com.pelralia.ns.ui.device.stove.data.Timing
import com.pelralia.ns.ui.device.stove.data.TimingUIMode
import com.pelralia.ns.ui.device.stove.data.toTimingMode

/**
 * Hour used by tryGetGoOut when the map has no go-out entry.
 */
const val DEFAULT_GO_OUT_HOUR = 8

const val SHUI_YA = 0.9f

/**
 * Sets one bit and leaves the others as they are. For example, 4 extSetBitTo1 0 gives 5.
 */
private inline infix fun Int.extSetBitTo1(index: Int): Int = this or (1 shl index)

/**
 * Clears one bit by ANDing with the inverted mask. For example, 5 extSetBitTo0 2 gives 1.
 */
private inline infix fun Int.extSetBitTo0(index: Int): Int =
    this and (1 shl index).inv()

/**
 * Shifts the chosen bit down to position 0 and masks it, so the result is 0 or 1. For example, 5
 * extGetBit 2 gives 1.
 */
private inline infix fun Int.extGetBit(index: Int): Int = (this shr index) and 0x1

// TODO：TSl.-语义化
fun Map<SelfStovePropertyClass, PropertyValue>.tryGetGoOut(): GoOutData {
    // A missing heating mode reads as 0, which then falls to the closed branch unless a
    // HeatingMode mode equals 0.
    val bits = tryGetStovePropertyHeatingMode()
    val hour = this[StovePropertyGoOut]?.asInt() ?: DEFAULT_GO_OUT_HOUR

    // This compares the whole value for equality rather than testing one bit, so any extra bit set
    // stops the match.
    val isHeatingModeGoOut =bits == HeatingMode.GoOut.mode
    val isHeatingModeYuYueAndGoOut =bits == HeatingMode.YuYueAndGoOut.mode
    return when {
        // The hour is returned in both branches, so a closed go-out still carries the stored hour
        // or 8.
        isHeatingModeGoOut || isHeatingModeYuYueAndGoOut -> GoOutData(open = 1, hour = hour)
        else -> GoOutData(open = 0, hour = hour)
    }
}

fun Map<SelfStovePropertyClass, PropertyValue>.tryGetCurrentHeatingTemperature(): Int {
    return this[StovePropertyTargetTemperature]?.asInt() ?: 0
}

fun Map<SelfStovePropertyClass, PropertyValue>.tryGetWaterOutTemperature(): Int {
    return this[StovePropertyBathTemperature]?.asInt() ?: 0
}

/**
 * pascal
 */
fun Map<SelfStovePropertyClass, PropertyValue>.tryGetPressure(): Int {
    // The default is -1, not 0, so a missing pressure can be told apart from a real zero reading.
    return this[StovePropertyPressure]?.asInt() ?: -1
}

/**
 * 小时，整数
 * @return 等待保养时长
 */
fun Map<SelfStovePropertyClass, PropertyValue>.tryGetMaintenance(): Int {
    // As with pressure, -1 marks a missing duration.
    return this[StovePropertyMaintenanceDuration]?.asInt() ?: -1
}

/**
 * 0: 关闭; 1: 开启
 * @return 火焰燃烧状态
 */
fun Map<SelfStovePropertyClass, PropertyValue>.tryGetFlameStatus(): Int {
    return this[StovePropertyFlameStatus]?.asInt() ?: 0
}

/**
 * l/min 升每分钟, 必须整数
 */
fun Map<SelfStovePropertyClass, PropertyValue>.tryGetWaterFlow(): Int {
    return this[StovePropertyWaterFlow]?.asInt() ?: 0
}

/**
 * 0: 自动模式, 1: 采暖或预约模式, 2: 卫浴模式
 */
fun Map<SelfStovePropertyClass, PropertyValue>.tryGetMode(): Int {
    return this[StovePropertyMode]?.asInt() ?: 0
}

/**
 * 0: 关机, 1: 开机
 */
fun Map<SelfStovePropertyClass, PropertyValue>.tryGetPowerState(): Int {
    return this[StovePropertyPowerState]?.asInt() ?: 0
}

/**
 * 1:stop （停止）, 2: boost（boost热水）, 3: auto（自动通讯）, 4: time（定时通讯）
 */
fun Map<SelfStovePropertyClass, PropertyValue>.tryGetCycle(): Int {
    return this[StovePropertyCycle]?.asInt() ?: 0
}

/**
 * 故障码, 范围
 * @return 故障码
 */
fun Map<SelfStovePropertyClass, PropertyValue>.tryGetErrorCode(): Int = runCatching {
    // runCatching turns a failed parse into null. A non-numeric string such as "E1", or a missing
    // key, gives 0, and so does a stored "0".
    this[StovePropertyFaultRecord]?.asString()?.toInt()
}.getOrNull() ?: 0

/**
 * 环境温度
 */
fun Map<SelfStovePropertyClass, PropertyValue>.tryGetEnvTemperature(): Int {
    return this[StovePropertyEnvTemperature]?.asInt() ?: 0
}

/**
 * 采暖相关
 * 0：关闭采暖功能
 * 1：打开采暖功能
 * @return 是否有采暖功能
 */
fun Map<SelfStovePropertyClass, PropertyValue>.tryGetHeatingSwitch(): Int {
    return this[StovePropertyHeatingSwitch]?.asInt() ?: 0
}

/**
 * 只限热水机时使用
 * 0：待机，1：采暖，2:  预热，3：卫浴
 *
 * @return 热水器工作状态
 */
fun Map<SelfStovePropertyClass, PropertyValue>.tryGetWorkingStatus(): Int {
    return this[StovePropertyHeatWorkStatus]?.asInt() ?: 0
}

/**
 * Returns a display label paired with 1 for the active states (work status 1, 2 or 3) and 0 for
 * standby, power off or an unknown status.
 */
fun Map<SelfStovePropertyClass, PropertyValue>.tryGetWorkingStatusStr(): Pair<String, Int> {
    val powerState = tryGetPowerState()
    val flameStatus = tryGetFlameStatus()
    // A missing power state reads as 0, so the label is "关机" even when the other fields are set.
    return if (powerState == 1) {
        // 开机
        val workingState = tryGetWorkingStatus()
        when(workingState) {
            0 -> {
                // 待机
                "待机" to 0
            }
            1 -> {
                // 采暖
                when(flameStatus) {
                    // Flame status only refines work statuses 1 and 2. Status 3 is labelled
                    // burning whatever the flame reads.
                    1 -> // 燃烧
                        "采暖燃烧中" to 1
                    else -> "采暖工作中" to 1
                }
            }
            2 -> {
                // 预热
                when(flameStatus) {
                    1 -> // 燃烧
                        "卫浴燃烧中" to 1
                    else -> "卫浴工作中" to 1
                }
            }
            3 -> {
                // 燃烧
                "燃烧中" to 1
            }

            else -> {
                "-" to 0
            }
        }
    } else {
        // 关机
        "关机" to 0
    }
}

/**
 * 通过Bits位表达。TSl.-语义化
 * bit0：定时模式
 * bit1：预约模式
 * bit2：零冷水功能
 * 0：关闭该模式
 * 1：打开该模式
 * 以上功能可以并存
 */
fun Map<SelfStovePropertyClass, PropertyValue>.tryGetStovePropertyHeatingMode(): Int {
    return this[StovePropertyHeatingMode]?.asInt() ?: 0
}

/**
 * Same equality test as in tryGetGoOut, returned as a Boolean.
 */
fun Map<SelfStovePropertyClass, PropertyValue>.isHeatingModeGoOut(): Boolean {
    val bits = tryGetStovePropertyHeatingMode()
    return bits == HeatingMode.GoOut.mode || bits == HeatingMode.YuYueAndGoOut.mode
}

@Deprecated(message = "delete")
fun Int.trySetStovePropertyHeatingModeOn0(
    ui: HeatingMode, on: Boolean
): Int {
    // Each HeatingMode handled here maps to one bit index (0, 1 or 2), which is set or cleared by
    // `on`.
    val bits = this
    val finalMode = when (ui) {
        HeatingMode.AUTO -> if (on) bits extSetBitTo1 0 else bits extSetBitTo0 0

        HeatingMode.YuYue -> if (on) bits extSetBitTo1 1 else bits extSetBitTo0 1

        HeatingMode.GoOut -> if (on) bits extSetBitTo1 2 else bits extSetBitTo0 2

        // The combined mode has no single bit here, so it throws IllegalStateException.
        HeatingMode.YuYueAndGoOut -> throw IllegalStateException()
    }
    return finalMode
}

fun Map<SelfStovePropertyClass, PropertyValue>.tryGetTimingUIMode(): TimingUIMode {
    val bits = tryGetStovePropertyHeatingMode()
    val timing = tryGetTiming()

    return when {
        // Timing data is used only while the heating mode equals YuYue or YuYueAndGoOut. Any other
        // mode gives CLOSE even when a timing entry exists.
        bits == HeatingMode.YuYueAndGoOut.mode || bits == HeatingMode.YuYue.mode -> {
            // 处于预约模式中
            timing?.toTimingMode() ?: TimingUIMode.CLOSE
        }

        else -> TimingUIMode.CLOSE
    }
}

/**
 * 定时APP使用说明：
 *
 * 设备的定时功能，支持最多3组定时，每组最多添加4条时间段
 *
 * 每组定时支持单次执行和星期循环执行，即dayTime和week字段承载的意义，
 * 故一般情况下周单  仅dayTime有数据，周期定时，仅week有数据，另外一个字段为空
 *
 * tempdHourMinTimeValue()前16位用于传输开启的温度，25为备用21-8/ 17时/25度
 * 后16位用于时间
 */
fun Map<SelfStovePropertyClass, PropertyValue>.tryGetTiming(): Timing? {
    // A value that is present but not an ObjectProperty returns null from the whole function. A
    // missing key, or a null inner value, also gives null.
    val objectValue = this[StovePropertyTiming]?.let {
        it as? ObjectProperty ?: return null
    }?.value ?: return null
    // The object's toString output is logged under the "_stove_" tag and then handed to
    // Timing.fromJson.
    val json = objectValue.toString()
    LogUtil.i("json=$json", "_stove_")
    return Timing.fromJson(json)
}

fun Map<SelfStovePropertyClass, PropertyValue>.tryGetVersion(): String? {
    return this[Version]?.asString()
}

/**
 * Scales a raw value by one tenth. For example, 25 gives 2.5.
 */
fun value2pa(value: Int): Float = value.toFloat() * 0.1f

/**
 * Divides the value2pa result by 10 again. For example, 25 gives 2.5 and then 0.25.
 */
fun value2mpa(value: Int): Float = value2pa(value) / 10

fun value2mm(value: Int): Float = 1f

/**
 * Strictly greater than 5, so 5 fails and 6 passes.
 */
fun validateEnvTemp(value: Int): Boolean{
    return value > 5
}

/**
 * True only when the value matches the E10 or E88 error code values.
 */
fun validateBaoYang(value: Int): Boolean{
    return value == E10.value || value == E88.value
}
