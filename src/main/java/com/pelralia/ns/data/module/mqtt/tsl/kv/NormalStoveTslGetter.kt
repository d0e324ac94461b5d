/*
 * Adapts the property map reported for a normal stove to the StoveTslGetter contract. Most getters
 * call the same-named extension on the map and turn a null result into an IllegalStateException
 * naming the getter, so callers get a value or an exception, never null. A few answers are built
 * from other getters: the boolean power state, the cycle flag, whether the cycle can open, and
 * tryCheckBuShui. Mode codes, maintenance flags and temperature ranges are fixed in this class
 * rather than read from the map.
 */
package com.pelralia.ns.data.module.mqtt.tsl.kv

import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.asInt
import com.pelralia.ns.data.module.mqtt.tsl.PropertyClassInterface
import com.pelralia.ns.data.module.mqtt.tsl.SelfStovePropertyClass
import com.pelralia.ns.ui.device.stove.data.GoOutData
import com.pelralia.ns.ui.device.stove.data.Timing
import com.pelralia.ns.ui.device.stove.data.TimingUIMode

/**
 * Accepts any map keyed by PropertyClassInterface and casts it once to SelfStovePropertyClass
 * keys; generic erasure means the cast is not checked at runtime.
 */
class NormalStoveTslGetter(map: Map<out PropertyClassInterface, PropertyValue>) :
    StoveTslGetter {

    // The map of a normal stove is keyed by SelfStovePropertyClass, which the map extensions read.
    @Suppress("UNCHECKED_CAST")
    private val map = map as Map<SelfStovePropertyClass, PropertyValue>

    /**
     * This is the pattern for the plain getters below: any null from the extension becomes an
     * IllegalStateException instead of a default value.
     */
    override fun tryGetGoOut(): GoOutData {
        return map?.tryGetGoOut()
            ?: throw IllegalStateException("tryGetGoOut转化错误")
    }

    override fun tryGetCurrentHeatingTemperature(): Int {
        return map?.tryGetCurrentHeatingTemperature()
            ?: throw IllegalStateException("tryGetCurrentHeatingTemperature转化错误")
    }

    override fun tryGetWaterOutTemperature(): Int {
        return map?.tryGetWaterOutTemperature()
            ?: throw IllegalStateException("tryGetWaterOutTemperature转化错误")
    }

    override fun tryGetPressure(): Int {
        return map?.tryGetPressure()
            ?: throw IllegalStateException("tryGetPressure 转化错误")
    }

    override fun tryGetFlameStatus(): Int {
        return map?.tryGetFlameStatus()
            ?: throw IllegalStateException("tryGetFlameStatus 转化错误")
    }

    override fun tryGetWaterFlow(): Int {
        return map?.tryGetWaterFlow()
            ?: throw IllegalStateException("tryGetWaterFlow 转化错误")
    }

    /**
     * Raw code 46 gives Summer, 47 gives Winter, and any other code, such as 0 or 48, gives NAN.
     * These codes differ from StoveMode.value (-1, -2), so StoveMode.parseMode(46) would return
     * NAN.
     */
    override fun tryGetMode(): StoveMode {
        return map?.let {
            when (val mode = it.tryGetMode()) {
                MODE_SUMMER -> {
                    StoveMode.Summer
                }
                MODE_WINTER -> {
                    StoveMode.Winter
                }
                else -> StoveMode.NAN
            }
        } ?: throw IllegalStateException("tryGetMode 转化错误")
    }

    override fun tryGetPowerState(): Int {
        return map?.tryGetPowerState()
            ?: throw IllegalStateException("tryGetPowerState 转化错误")
    }

    //False,关机，true开机
    override fun tryGetPowerStateBooleanValue(): Boolean {
        return tryGetPowerState() == 1
    }

    //True: 自动循环
    override fun tryGetCycle(): Boolean {
        // Only a raw cycle value of exactly 1 means on; a null reading throws before the
        // comparison is made.
        return let {
            (map?.tryGetCycle() ?: throw IllegalStateException("tryGetCycle 转化错误")) == 1
        }
    }

    //能否打开自动循环
    override fun tryGetCycleCanOpen(): Boolean {
        // Water flow is read first, so a missing flow throws even when the status alone would
        // allow opening. Status 2 with flow 0 gives true, status 0 with flow 3 gives true, and
        // status 0 with flow 0 gives false.
        val waterFlow = tryGetWaterFlow()
        val stable1 = tryGetWorkingStatus() == 2
        return stable1 || waterFlow > 0
    }

    override fun tryGetErrorCode(): Int {
        return map?.tryGetErrorCode()
            ?: throw IllegalStateException("tryGetErrorCode 转化错误")
    }

    override fun tryGetEnvTemperature(): Int {
        return map?.tryGetEnvTemperature()
            ?: throw IllegalStateException("tryGetEnvTemperature 转化错误")
    }

    override fun tryGetHeatingSwitch(): Int {
        return map?.tryGetHeatingSwitch()
            ?: throw IllegalStateException("tryGetHeatingSwitch 转化错误")
    }

    override fun tryGetWorkingStatus(): Int {
        return map?.tryGetWorkingStatus()
            ?: throw IllegalStateException("tryGetWorkingStatus 转化错误")
    }

    override fun tryGetWorkingStatusStr(): Pair<String, Int> {
        return map?.tryGetWorkingStatusStr()
            ?: throw IllegalStateException("tryGetWorkingStatusStr 转化错误")
    }

    override fun tryGetStovePropertyHeatingMode(): Int {
        return map?.tryGetStovePropertyHeatingMode()
            ?: throw IllegalStateException("tryGetStovePropertyHeatingMode 转化错误")
    }

    override fun isHeatingModeGoOut(): Boolean {
        return map?.isHeatingModeGoOut()
            ?: throw IllegalStateException("isHeatingModeGoOut 转化错误")
    }

    override fun tryGetTiming(): Timing {
        return map?.tryGetTiming()
            ?: throw IllegalStateException("tryGetTiming 转化错误")
    }

    override fun tryGetVersion(): String {
        return map?.tryGetVersion()
            ?: throw IllegalStateException("tryGetVersion 转化错误")
    }

    override fun tryGetTimingUIMode(): TimingUIMode {
        return map?.tryGetTimingUIMode()
            ?: throw IllegalStateException("tryGetVersion 转化错误")
    }

    override fun tryGetMaintenance(): Int {
        return map?.tryGetMaintenance()
            ?: throw IllegalStateException("tryGetMaintenance 转化错误")
    }

    /**
     * Unlike the other getters this one never throws: an absent total burning time returns 0,
     * otherwise the stored value is converted with asInt.
     */
    override fun tryGetTotalBurningTime(): Int{
        val property =  map?.get(SelfStovePropertyClass.StovePropertyTotalBurningTime)
        return property?.let {
            it.asInt()
        } ?: 0
    }

    /**
     * The private bounds give fixed ranges of 45 to 80 for the heating temperature and 35 to 48
     * for the water-out temperature.
     */
    companion object {
        const val MODE_SUMMER = 46
        const val MODE_WINTER = 47
        private const val max_left = 80
        private const val min_left = 45
        private const val max_right = 48
        private const val min_right = 35
    }

    /**
     * A negative pressure is clamped to 0 before value2pa, but the result also needs the raw
     * pressure above 0, so zero or negative readings give false. A positive reading gives true
     * only when value2pa returns less than 0.9.
     */
    override fun tryCheckBuShui(): Boolean {
        val pressure = tryGetPressure()
        val ya = if (pressure < 0)  0 else pressure
        val toPa = value2pa(ya)
        return pressure > 0 && toPa < 0.9F
    }

    override fun tryCheckFangDong(): Boolean {
        return WorkstatusCode.isFangDong(tryGetWorkingStatus())
    }

    /**
     * These are fixed answers that ignore the map: maintenance always counts as an error, and the
     * normal check value below is always false.
     */
    override fun tryGetMaintenanceIsError(): Boolean {
       return true
    }

    override fun tryGetMaintenanceCheckValueForNormal(): Boolean {
        return false
    }



    /**
     * The four range getters return companion constants, so the bounds never follow values
     * reported by the device.
     */
    override fun tryGetCurrentHeatingTemperatureFloor(): Int {
        return min_left
    }

    override fun tryGetCurrentHeatingTemperatureUpper(): Int {
        return max_left

    }

    override fun tryGetWaterOutTemperatureFloor(): Int {
        return min_right
    }

    override fun tryGetWaterOutTemperatureUpper(): Int {
        return max_right
    }


}
