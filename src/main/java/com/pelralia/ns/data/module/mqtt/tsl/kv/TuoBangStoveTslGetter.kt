/*
 * Turns a map of TuoBang stove properties into the typed readings the StoveTslGetter interface
 * expects, such as temperatures, pressure, modes, power and timers. Most getters look up one key,
 * convert it with asInt or asString, and substitute a fallback when the key is missing or the
 * value is unusable. A few getters return constants. The map is the only state, and no getter
 * changes it, so the getters can be called in any order. Several getters build on others: power
 * state feeds the boolean and label getters, and pressure feeds the refill check.
 */
package com.pelralia.ns.data.module.mqtt.tsl.kv

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.ObjectProperty
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.asInt
import com.pelralia.ns.data.model.asString
import com.pelralia.ns.data.model.StringProperty
import com.pelralia.ns.data.module.mqtt.tsl.PropertyClassInterface
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveTuoBangPropertyClass
import com.pelralia.ns.ui.device.stove.data.GoOutData
import com.pelralia.ns.ui.device.stove.data.Timing
import com.pelralia.ns.ui.device.stove.data.TimingUIMode

/**
 * Map keys are typed as PropertyClassInterface, and every lookup here uses
 * SelfStoveTuoBangPropertyClass entries.
 */
class TuoBangStoveTslGetter(private val map: Map<out PropertyClassInterface, PropertyValue>) :
    StoveTslGetter {
    /**
     * Go-out is reported open (1) only when OutMode equals OutModeValue.ON; a missing or other
     * value gives 0. A missing OutModeTime gives 0 hours.
     */
    override fun tryGetGoOut(): GoOutData {
        return GoOutData(
            open = if (map[SelfStoveTuoBangPropertyClass.OutMode]?.asInt() == SelfStoveTuoBangPropertyClass.OutModeValue.ON.value) 1 else 0,
            hour = map[SelfStoveTuoBangPropertyClass.OutModeTime]?.asInt() ?: 0
        )
    }

    /**
     * 当前热水温度
     */
    override fun tryGetCurrentHeatingTemperature(): Int {
        return map[SelfStoveTuoBangPropertyClass.HeatTargetTemp]?.asInt() ?: 0
    }

    /**
     * 当前热水温度上限
     */
    override fun tryGetCurrentHeatingTemperatureUpper(): Int {
        // A stored upper limit is used only if it is positive. Zero, a negative value or a missing
        // key all fall back to Max_Left, e.g. 70 stays 70 while 0 gives 80.
        return map[SelfStoveTuoBangPropertyClass.HeatTempUpper]?.asInt()?.let {
            if (it > 0) {
                return@let it
            } else {
                return Max_Left
            }
        } ?: Max_Left
    }

    /**
     * 当前热水温度下限
     */
    override fun tryGetCurrentHeatingTemperatureFloor(): Int {
        // Follows the same rule as the upper limit: null or a non-positive value yields Min_Left
        // (45), otherwise the stored value.
        return map[SelfStoveTuoBangPropertyClass.HeatTempFloor]?.asInt().let {
            if (it == null || it <= 0) {
                return Min_Left
            }
            it
        }
    }


    /**
     * The water-out range is fixed by the companion constants at 35 to 48 and is not read from the
     * map.
     */
    override fun tryGetWaterOutTemperatureUpper(): Int = Max_Right
    override fun tryGetWaterOutTemperatureFloor(): Int = Min_Right

    /**
     * 设置的恒温温度（出水温度）
     */
    override fun tryGetWaterOutTemperature(): Int {
        return map[SelfStoveTuoBangPropertyClass.LifeTargetTemp]?.asInt() ?: 0
    }

    /**
     * 压力
     */
    override fun tryGetPressure(): Int {
        // -1 marks a missing pressure reading, which tryCheckBuShui treats as no reading rather
        // than as low pressure.
        return map[SelfStoveTuoBangPropertyClass.Pressure]?.asInt() ?: -1
    }

    /**
     * 燃烧状态
     */
    override fun tryGetFlameStatus(): Int {
        return map[SelfStoveTuoBangPropertyClass.FlameStatus]?.asInt() ?: 0
    }

    /**
     * 出水流量
     */
    override fun tryGetWaterFlow(): Int {
        return map[SelfStoveTuoBangPropertyClass.FlowSet]?.asInt() ?: 0
    }

    /**
     * 热水 夏季热水 或者 冬季热水模式
     */
    override fun tryGetMode(): StoveMode {
        // Any value other than the SUMMER or WINTER codes, including a missing key, maps to
        // StoveMode.NAN.
        val mode = map[SelfStoveTuoBangPropertyClass.Mode]?.asInt()
        if (mode == SelfStoveTuoBangPropertyClass.ModeValue.SUMMER.value) {
            return StoveMode.Summer
        } else if (mode == SelfStoveTuoBangPropertyClass.ModeValue.WINTER.value) {
            return StoveMode.Winter
        } else {
            return StoveMode.NAN
        }
    }

    /**
     * 电源状态-开关机状态
     */
    override fun tryGetPowerState(): Int {
        // A missing power state is read as OFF, so an empty map reports the stove as switched off.
        return map[SelfStoveTuoBangPropertyClass.PowerState]?.asInt()
            ?: SelfStoveTuoBangPropertyClass.PowerStateValue.OFF.value
    }

    override fun tryGetPowerStateBooleanValue(): Boolean {
        return tryGetPowerState() == SelfStoveTuoBangPropertyClass.PowerStateValue.ON.value
    }

    /**
     * 是否开启了冷启动
     */
    override fun tryGetCycle(): Boolean {
        val preHeatStatus = map[SelfStoveTuoBangPropertyClass.PreHeat]?.asInt()
        return preHeatStatus == SelfStoveTuoBangPropertyClass.PreHeatValue.ON.value
    }

    /**
     * 冷启动可以工作条件
     */
    override fun tryGetCycleCanOpen(): Boolean {
        tryGetMode()
        tryGetFlameStatus()
        return false
    }

    override fun tryGetCycleSupport(): Boolean = false

    override fun tryGetErrorCode(): Int {
        return try {
            // An IntProperty is returned as is, and a StringProperty is parsed as a decimal
            // integer. Any other type or a missing key gives 0.
            when (val ob = map[SelfStoveTuoBangPropertyClass.Fault]) {
                is IntProperty -> return ob.value
                is StringProperty -> ob.value.toInt()
                else -> 0
            }
        } catch (e: Throwable) {
            // A string that is not a number lands here, is logged and is reported as error code 0.
            e.printStackTrace()
            LogUtil.i("  3->0", "tryGetErrorCode")
            0
        }
    }

    override fun tryGetWorkingStatus(): Int {
        return map[SelfStoveTuoBangPropertyClass.WorkStatus]?.asInt()
            ?: SelfStoveTuoBangPropertyClass.WorkStatusValue.IDLE.value
    }

    override fun tryGetWorkingStatusStr(): Pair<String, Int> {
        val flameStatus = tryGetFlameStatus()
        val status = tryGetWorkingStatus()
        val powerState = tryGetPowerState()
        val str = "tryGetWorkingStatusStr : ${flameStatus} - ${status} -${powerState}"
        println(str)
        // Only a raw power state of 1 counts as on. When on, the label is "燃烧中" if the flame is ON
        // and "开机" otherwise, paired with 1; every other power state gives "关机" paired with 0.
        when (powerState) {
            1 -> {
                val name = "开机"
                when (flameStatus) {
                    SelfStoveTuoBangPropertyClass.FlameStatusValue.ON.value -> {
                        return "燃烧中" to 1
                    }
                    SelfStoveTuoBangPropertyClass.FlameStatusValue.OFF.value -> {
                        return "开机" to 1
                    }
                    else -> return name to 1
                }
            }
            else -> return "关机" to 0
        }
    }

    override fun tryGetStovePropertyHeatingMode(): Int {
        val timer = map[SelfStoveTuoBangPropertyClass.TimerMode]?.asInt() ?: SelfStoveTuoBangPropertyClass.TimerModeValue.CLOSE.value
        // A missing OutMode defaults to ON minus one, which can never equal ON, so it counts as
        // not out.
        val out = map[SelfStoveTuoBangPropertyClass.OutMode]?.asInt() ?: (SelfStoveTuoBangPropertyClass.OutModeValue.ON.value).minus(1)
        val timerModel = (if(timer != SelfStoveTuoBangPropertyClass.TimerModeValue.CLOSE.value) 2 else 0)
        val outModel = (if(out == SelfStoveTuoBangPropertyClass.OutModeValue.ON.value) 4 else 0)
        // The timer contributes 2 and go-out contributes 4, so results are 0, 2, 4 or 6. For
        // example, timer MODE1 with OutMode ON gives 2 xor 4 = 6.
        return timerModel xor outModel
    }

    /**
     * 控制面板定时设置
     */
    override fun tryGetTiming(): Timing? {
        // Only an ObjectProperty is parsed, as JSON from its value's string form. Any other
        // property type or a missing key returns null.
        return map[SelfStoveTuoBangPropertyClass.TimingSetHour]?.let {
            when (it) {
                is ObjectProperty -> {
                    val v = it.value.toString()
                    LogUtil.i("json=$v", "_stove_")
                    Timing.fromJson(v)
                }
                else -> {
                    null
                }
            }
        }
    }

    override fun tryGetVersion(): String? {
        return map[SelfStoveTuoBangPropertyClass.Version]?.asString()
    }

    override fun tryGetTimingUIMode(): TimingUIMode {
        val `val` = map[SelfStoveTuoBangPropertyClass.TimerMode]?.asInt() ?: SelfStoveTuoBangPropertyClass.TimerModeValue.CLOSE.value
        tryGetTiming()
        // Values other than MODE1 and MODE2, including a missing key that defaults to CLOSE, all
        // show as TimingUIMode.CLOSE.
        return`val`.let {
            if (it == SelfStoveTuoBangPropertyClass.TimerModeValue.CLOSE.value) {
                TimingUIMode.CLOSE
            } else if (it == SelfStoveTuoBangPropertyClass.TimerModeValue.MODE1.value) {
                TimingUIMode.M1
            } else if (it == SelfStoveTuoBangPropertyClass.TimerModeValue.MODE2.value) {
                TimingUIMode.M2
            } else {
                TimingUIMode.CLOSE
            }
        }
    }

    /**
     * 近期维护
     */
    override fun tryGetMaintenance(): Int {
        val maintenance = map[SelfStoveTuoBangPropertyClass.MaintenanceTime]?.asInt()
        return maintenance ?: 0
    }

    override fun tryGetMaintenanceIsError(): Boolean {
        return false
    }

    override fun tryGetMaintenancePush(): Int {
        val maintenance = map[SelfStoveTuoBangPropertyClass.PushMaintenanceTime]?.asInt() ?: -1
        // Push codes 1 to 5 map to 60, 90, 120, 150 and 180 times 60, e.g. 3 gives 7200. A missing
        // key (-1) or any other code gives 0.
        return when (maintenance) {
            1 -> 60 * 60
            2 -> 90 * 60
            3 -> 120 * 60
            4 -> 150 * 60
            5 -> 180 * 60
            else -> 0
        }
    }


    /**
     * 累计燃烧时间
     */
    override fun tryGetTotalBurningTime(): Int {
        val fangDong = map[SelfStoveTuoBangPropertyClass.BurningTime]?.asInt()
        return fangDong ?: 0
    }

    override fun tryGetMaintenanceCheckValueForNormal(): Boolean {
        // Counts as normal only when a stored push maintenance code is above 0. A missing key
        // defaults to -1 and gives false.
        val pushM = map[SelfStoveTuoBangPropertyClass.PushMaintenanceTime]?.asInt() ?: -1
        return pushM > 0
    }

    /**
     * Max_Left and Min_Left bound the heating temperature fallbacks, while Max_Right and Min_Right
     * fix the water-out range. PRESSURE_LIMIT is the threshold that tryCheckBuShui compares the
     * converted pressure against.
     */
    companion object {
        // 最大值
        const val Max_Left = 80
        const val Max_Right = 48

        // 最小值
        const val Min_Left = 45
        const val Min_Right = 35

        private const val PRESSURE_LIMIT: Float = 0.8f

    }

    /**
     * 压力值转换为 pa，负值按 0 处理
     */
    private fun tryCheckBuShuiChanged(v: Int): Float {
        // Negative readings are clamped to 0 before value2pa, so the conversion never receives the
        // -1 missing marker.
        var newV = v
        if (newV < 0) {
            newV = 0
        }
        return value2pa(newV)
    }

    override fun tryCheckBuShui(): Boolean {
        val p = tryGetPressure();
        val pa = tryCheckBuShuiChanged(p)
        // A refill is signalled only for a positive reading whose converted value is below 0.8. A
        // missing reading (-1) returns false, even though it converts as 0.
        return p > 0 && pa < PRESSURE_LIMIT
    }

    fun tryGetEco(): Boolean {
        val status = map[SelfStoveTuoBangPropertyClass.Eco]?.asInt()
        return status == SelfStoveTuoBangPropertyClass.EcoValue.ON.value
    }

    fun tryGetFlowSet(): Int {
        // Reads the same FlowSet key as tryGetWaterFlow, with the same 0 fallback.
        val status = map[SelfStoveTuoBangPropertyClass.FlowSet]?.asInt()
        return status ?: 0
    }

    fun tryGetOverTempLock(): Boolean {
        val status = map[SelfStoveTuoBangPropertyClass.OverTempLock]?.asInt()
        return status == SelfStoveTuoBangPropertyClass.OverTempLockValue.ON.value
    }

    fun tryGetTemperatureUpper(): Int {
        // Unlike tryGetCurrentHeatingTemperatureUpper, this returns the raw stored limit, or 0
        // when missing, without the Max_Left fallback. tryGetTemperatureFloor likewise skips
        // Min_Left.
        val status = map[SelfStoveTuoBangPropertyClass.HeatTempUpper]?.asInt()
        return status ?: 0
    }

    fun tryGetTemperatureFloor(): Int {
        val status = map[SelfStoveTuoBangPropertyClass.HeatTempFloor]?.asInt()
        return status ?: 0
    }

    fun tryGetTemperatureOutModeTemp(): Int {
        val status = map[SelfStoveTuoBangPropertyClass.OutModeTemp]?.asInt()
        return status ?: 0
    }

    /**
     * These three getters return constants and never consult the map.
     */
    override fun isHeatingModeGoOut(): Boolean {
        return false
    }

    override fun tryGetEnvTemperature(): Int {
        return 0
    }

    override fun tryGetHeatingSwitch(): Int {
        return 0
    }
}
