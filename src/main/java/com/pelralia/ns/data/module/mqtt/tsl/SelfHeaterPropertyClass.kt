package com.pelralia.ns.data.module.mqtt.tsl

/**
 * Same keys and types as SPlusHeaterPropertyClass but without AutoSwitch and MAC, so "mac" fills
 * only Mac. ErrorCode layout: module 1, code 0x0A and sub-code 2 make (1 << 12) | (0x0A << 4) | 2
 * = 0x10A2 = 4258.
 */
enum class SelfHeaterPropertyClass(override val key:String, override val type: Type): PropertyClassInterface {
    /**
     * 主机开关状态
     * 1：开机
     * 0：关机
     */
    Switch("switch", Type.Num),

    /**
     * 童锁状态
     * 1：开启
     * 0：关闭
     */
    ChildLock("childLock", Type.Num),

    /**
     * 当前温度
     * 10-85
     */
    Temperature("temperature", Type.Num),

    /**
     *	ECO模式
     *	1：ECO模式关闭
     *	2：ECO模式启动
     */
    Eco("eco", Type.Num),

    /**
     *	Repeat定时模式
     *	0：正常
     *	1：循环定时
     *	2：禅亚
     */
    Repeat("repeat", Type.Num),

    /**
     * 动火状态
     * 1-15
     */
    Flame("flame", Type.Num),

    /**
     * 室外温度
     */
    OutTemp("outTemp", Type.Num),

    /**
     *	音量控制
     *	1：音量开启
     *	0：音量关闭
     */
    Volume("volume", Type.Num),

    /**
     * 故障码：子码和故障码的集合
     * 故障码集合= (模块编号 << 12) |（故障码（1byte） << 4） | 子码
     */
    ErrorCode("errorCode", Type.Num),

    /**
     * 主机固件版本号
     */
    Version("version", Type.Str),

    /**
     * 主机Wifi蓝牙MAC地址
     */
    Mac("mac", Type.Str),

    /**
     * 工作状态
     */
    Status("status", Type.Str),

    /**
     * RSSI：Wifi信号强度
     * 0-100
     */
    Rssi("rssi", Type.Num),

    /**
     * 高级故障码
     * 		报故障时逐个返回故障码
     *		如果有多条故障码时故障码需要用方括号‘[ ]’括起来，逗号分隔
     *		如果有重复的故障最后上报的为准
     *		当故障排除之后触发上报，上报故障码为空，中括号中间为空字符串
     *		如果故障码和前一条一样也上报
     */
    SeniorError("seniorError", Type.Arr),

    /**
     * 中级故障码
     */
    MiddleError("middleError", Type.Arr),

    /**
     * 低级故障码
     */
    LowerError("lowerError", Type.Arr),

    /**
     * 上线/断线状态
     * 0：断开
     * 1：连接
     */
    Online("online", Type.Num),

    /**
     * 主机UTC时间
     */
    Time("time", Type.Str),

    /**
     *	OTA升级URL
     *	主机下发OTA升级通知后，将在这个通道上报升级网址
     *	上报OTA升级URL后，平台到该网址下载升级包
     */
    OTAUrl("otaUrl", Type.Str),

    /**
     *	OTA升级结果通知
     *	主机升级完成后，主机通过此通道上报升级结果
     *	开始升级，上报0x01
     *	升级完成，上报0x02
     *	升级超时，上报0x03
     */
    OTAResult("otaResult", Type.Num),
    /**
     * This semicolon closes the entry list and is required because a companion object follows.
     */
    ;

    /**
     * Values of the Repeat property: 1 is cycle timing and 2 is the second mode in Repeat's
     * comment. Normal, which is 0, has no constant here.
     */
    companion object{
        /**
         * 循环定时模式
         */
        const val REPEAT_VALUE_CYCLE = 1

        /**
         * 禅亚
         */
        const val REPEAT_VALUE_ZENYA = 2
    }
}
