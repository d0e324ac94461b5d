/*
 * Lists each property of the self stove TuoBang product as an enum entry with the string key it is
 * identified by, its value Type and an access number. Nested enums give names to the integer codes
 * that some of those properties hold. Access defaults to 3: FlameStatus and PushMaintenanceTime
 * pass another value through the constructor, while Fault, MaintenanceTime and BurningTime
 * override the getter instead. CommonTsl returns this enum's OTAUrl and OTAResult entries when the
 * parsed product is SelfStoveTuoBangProduct.
 */
package com.pelralia.ns.data.module.mqtt.tsl

enum class SelfStoveTuoBangPropertyClass(
    override val key: String,
    override val type: Type,
    override val access: Int = 3,
) : PropertyClassInterface {
    /**
     * 目标温度/℃
     */
    HeatTargetTemp("floorTemperature", Type.Num),

    /**
     * 注意：
     * 由于产品原因，name是bathTemperature的key名字，但是为了保持用代码时的语义和产品表现的一致，请使用lifeTargetTemp
     */
    LifeTargetTemp("bathTemperature", Type.Num),

    /**
     * 采暖温度上限
     */
    HeatTempUpper("heatTempUpper", Type.Num),

    /**
     * 采暖温度下限
     */
    HeatTempFloor("heatTempFloor", Type.Num),

    /**
     * 生活热水温度上限
     */
    LifeTempUpper("lifeTempUpper", Type.Num),

    /**
     * 生活热水温度下限
     */
    LifeTempFloor("lifeTempFloor", Type.Num),

    /**
     * 0：夏季模式
     * 1：冬季模式
     */
    Mode("mode", Type.Num),

    /**
     * 压力
     */
    Pressure("pressure", Type.Num),

    /**
     * 推送的压力
     */
    PushPressure("pushPressure", Type.Num),

    /**
     * 0 关  1 开
     */
    FlameStatus("flameStatus", Type.Num, 2),

    /**
     * 0 关机  1 开机
     */
    PowerState("powerstate", Type.Num),

    /**
     * 工作状态 详见：[WorkStatusValue]
     */
    WorkStatus("workstatus", Type.Num),

    /**
     * 预热
     */
    PreHeat("preHeat", Type.Num),

    /**
     * 超温锁定
     * @see [OverTempLockValue]
     */
    OverTempLock("overTempLock", Type.Num),

    /**
     * 0 关  1 开
     */
    Eco("ECOOnOff", Type.Num),

    /**
     * 流量设定
     */
    FlowSet("flowSet", Type.Num),

    /**@see [SelfStoveTuoBangPropertyClass.OutModeValue] */
    OutMode("outMode", Type.Num),

    /**
     * 外出模式时间
     */
    OutModeTime("outModeTime", Type.Num),

    /**
     * 外出模式温度
     */
    OutModeTemp("outModeTemp", Type.Num),

    /**
     * 故障记录
     */
    Fault("faultRecord", Type.Num) {
        // The getter in the entry body replaces the property, so this entry reports 2 while its
        // constructor parameter keeps the default 3; changing that default does not change this
        // entry.
        override val access: Int
            get() = 2
    },

    /**
     * 控制定时器时间档数
     */
    TimerMode("timerMode", Type.Num),

    /**
     * 维护时间，推送更新
     */
    PushMaintenanceTime("pushMaintenanceTime", Type.Num, 1),

    /**
     * 维护时间
     */
    MaintenanceTime("maintenanceDuration", Type.Num) {
        override val access: Int
            get() = 2
    },

    /**
     * 累计燃烧时间
     */
    BurningTime("totalBurningTime", Type.Num) {
        override val access: Int
            get() = 2
    },

    /**
     * 采暖自动模式
     */
    HeatAutoMode("heatAutoMode", Type.Num),

    /**
     * 采暖定时
     */
    HeatTimer("heatTimer", Type.Arr),

    /**
     * 软件版本
     */
    Version("Version", Type.Str),

    WiFiRSSI("WiFiRSSI", Type.Num),
    Online("online", Type.Num),

    /** 接收OTA升级命令, OTA地址 */
    OTAUrl("otaUrl", Type.Str),
    OTAResult("otaResult", Type.Num),

    /**
     * This is the only entry typed Obj, and HeatTimer is the only Arr, so code reading them must
     * handle values that are not plain numbers or strings.
     */
    TimingSetHour("timingSetHour", Type.Obj);

    enum class FlameStatusValue(val value: Int) {
        OFF(0),
        ON(1),
    }

    enum class PowerStateValue(val value: Int) {
        OFF(0),
        ON(1),
    }

    /**
     * 工作状态
     */
    enum class WorkStatusValue(val value: Int) {
        IDLE(0),
        RUNNING(1),
        OUT(2),
        TIMING(3),
    }

    enum class PreHeatValue(val value: Int) {
        OFF(0),
        ON(1),
    }

    /**
     * 模式
     */
    enum class ModeValue(val value: Int) {
        SUMMER(0),
        WINTER(1),
    }

    /**
     * ON is declared before OFF, so ordinal order differs from value; compare by value.
     */
    enum class OutModeValue(val value: Int) {
        ON(1),
        OFF(0),
    }

    enum class OverTempLockValue(val value: Int) {
        OFF(0),
        ON(1),
    }

    /**
     * 0 关闭，1 模式1，2 模式2
     */
    enum class TimerModeValue(val value: Int) {
        /**
         * 关闭
         */
        CLOSE(0),

        /**
         * 模式1
         */
        MODE1(1),

        /**
         * 模式2
         */
        MODE2(2),
    }

    /**
     * 采暖自动模式参数
     */
    enum class HeatAutoModeValue(val value: Int) {
        /**
         * Here ON is 0 and OFF is 1, the reverse of the other on/off enums in this file, so code
         * must map through value rather than assume 1 means on.
         */
        ON(0),
        OFF(1),
    }

    enum class EcoValue(val value: Int) {
        OFF(0),
        ON(1),
    }
}
