/*
 * Declares the read side of a stove's device-model properties: temperatures and their ranges,
 * pressure, flow, mode, power, cycle, status, timing and maintenance. Members without a body must
 * be implemented. Defaulted members return 0 or false, except tryGetCycleSupport, which returns
 * true, so an implementation overrides only what its product reports. In NormalStoveTslGetter most
 * abstract getters throw IllegalStateException when a reading is missing, so callers must be ready
 * for that exception.
 */
package com.pelralia.ns.data.module.mqtt.tsl.kv

import com.pelralia.ns.ui.device.stove.data.GoOutData
import com.pelralia.ns.ui.device.stove.data.Timing
import com.pelralia.ns.ui.device.stove.data.TimingUIMode

interface StoveTslGetter {

    fun tryGetGoOut(): GoOutData
    fun tryGetCurrentHeatingTemperature(): Int

    /**
     * With a default of 0 no range exists until a subclass overrides it; NormalStoveTslGetter
     * overrides the Upper and Floor getters but not these Default ones.
     */
    fun tryGetCurrentHeatingTemperatureUpperDefault(): Int = 0

    fun tryGetCurrentHeatingTemperatureFloorDefault(): Int = 0

    fun tryGetCurrentHeatingTemperatureUpper(): Int = 0
    fun tryGetCurrentHeatingTemperatureFloor(): Int = 0

    fun tryGetWaterOutTemperature(): Int

    //热水温度2的默认值
    fun tryGetWaterOutTemperatureUpperDefault(): Int = 0

    //热水温度1的默认值
    fun tryGetWaterOutTemperatureFloorDefault(): Int = 0

    //热水温度2
    fun tryGetWaterOutTemperatureUpper(): Int = 0

    //热水温度1
    fun tryGetWaterOutTemperatureFloor(): Int = 0

    //是否处于防冻状态
    fun tryCheckFangDong(): Boolean = false

    fun tryGetPressure(): Int
    fun tryGetFlameStatus(): Int
    fun tryGetWaterFlow(): Int
    fun tryGetMode(): StoveMode

    //0 关机，1 开机
    fun tryGetPowerState(): Int

    //false 关机，true 开机
    fun tryGetPowerStateBooleanValue(): Boolean

    //True 开启循环
    fun tryGetCycle(): Boolean

    //True 支持循环
    fun tryGetCycleSupport(): Boolean = true

    //True：可以打开循环
    fun tryGetCycleCanOpen(): Boolean


    fun tryGetErrorCode(): Int

    //得到环境温度
    @Deprecated("暂时没有使用到")
    fun tryGetEnvTemperature(): Int

    //得到热水开关
    @Deprecated("暂时没有使用到")
    fun tryGetHeatingSwitch(): Int

    //工作状态
    fun tryGetWorkingStatus(): Int

    //得到Stove工作状态
    fun tryGetWorkingStatusStr(): Pair<String, Int>

    //得到加热模式
    fun tryGetStovePropertyHeatingMode(): Int

    //是否是外出模式
    @Deprecated("暂时没有使用到")
    fun isHeatingModeGoOut(): Boolean

    //定时内容
    fun tryGetTiming(): Timing?

    //获取版本号
    fun tryGetVersion(): String?

    fun tryGetTimingUIMode(): TimingUIMode

    fun tryGetMaintenance(): Int

    /**
     * In NormalStoveTslGetter this is true only for a positive raw pressure whose value2pa result
     * is below 0.9.
     */
    fun tryCheckBuShui(): Boolean

    //是否维护维护检测值为正常
    fun tryGetMaintenanceCheckValueForNormal(): Boolean

    //是否是维护为出错
    fun tryGetMaintenanceIsError(): Boolean


    //维护状态:0:正常(Normal); 1:需维护(need Service).
    fun tryGetMaintenancePush(): Int = 0

    //得到累计燃烧时长
    fun tryGetTotalBurningTime():Int




}
