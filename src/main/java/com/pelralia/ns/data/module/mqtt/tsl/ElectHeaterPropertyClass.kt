package com.pelralia.ns.data.module.mqtt.tsl

import com.pelralia.ns.data.module.mqtt.tsl.Type.Num
import com.pelralia.ns.data.module.mqtt.tsl.Type.Str

/**
 * Each key is the JSON field name, and the type picks the decoding branch in
 * ElectHeaterProduct.parse. Fields described as bool are read as Num, so they arrive as 1 or 0 and
 * are compared against the value enums below. Time is read as Str, so its value stays as text.
 */
enum class ElectHeaterPropertyClass(override val key: String,override val type: Type)
    :PropertyClassInterface {
    // "switch": {"value": "1", "type": "bool", "description": "开关", "accessMode": "rw", "required": true}
    Switch("switch",Num),
    // "workMode": {"value": "0", "type": "enum", "description": "工作模式", "accessMode": "rw", "required": true, "status": {"0": "及热", "1": "壹捌", "2": "节能", "3": "赠容", "4": "速热"}}
    WorkMode("workMode", Num),
    // "temperature": {"value": "11", "type": "double", "description": "设定温度", "accessMode": "rw", "required": true, "status": {"11": "35", "12": "40", "13": "45", "14": "50","15": "55", "16": "60", "17": "65", "18": "70"}}
    Temperature("temperature",Num),
    // "currentTemp": {"value": "-127", "type": "int", "description": "当前温度", "accessMode": "ro", "required": true}
    CurrentTemp("currentTemp",Num),
    // "preSwitch": {"value": "0", "type": "bool", "description": "预约开关", "accessMode": "rw", "required": true}
    PreSwitch("preSwitch",Num),
    // "preStartHour": {"value": "0", "type": "int", "description": "预约开机时间-时", "accessMode": "rw", "required": true}
    PreStartHour("preStartHour",Num),
    // "preStartMin": {"value": "0", "type": "int", "description": "预约开机时间-分", "accessMode": "rw", "required": true}
    PreStartMin("preStartMin",Num),
    // "preEndHour": {"value": "0", "type": "int", "description": "预约结束时间-时", "accessMode": "rw", "required": true}
    PreEndHour("preEndHour",Num),
    // "preEndMin": {"value": "0", "type": "int", "description": "预约结束时间-分", "accessMode": "rw", "required": true}
    PreEndMin("preEndMin",Num),
    // "power": {"value": "0", "type": "enum", "description": "功率", "accessMode": "rw", "required": true, "status": {"0": 0, "1": 1}}
    Power("power",Num),
    // "error": {"value": 0, "type": "int", "description": "故障代码", "accessMode": "ro", "required": true}
    Error("error",Num),
    //"workstatus": {"value": 1, "type": "int", "description": "工作状态(定时)", "accessMode": "ro", "required": true}
    WorkStatus("workstatus",Num),
    //"volume": {"value": 1, "type": "int", "description": "音量", "accessMode": "rw", "required": true}
    Volume("volume",Num),
    //"rssi": {"value": "-56", "type": "int", "description": "信号强度", "accessMode": "ro", "required": true}
    Rssi("rssi",Num),
    // "version": {"value": "1.0.0", "type": "string", "description": "固件版本", "accessMode": "ro", "required": true}
    Version("version", Str),
    //"online": {"value": 1, "type": "bool", "description": "联网状态", "accessMode": "rw", "required": true}
    Online("online", Num),
    //"time": {"value": "1635133094", "type": "int", "description": "当前时间", "accessMode": "rw", "required": true}
    Time("time",Str),
    // "otaUrl": {"value": "", "type": "string", "description": "ota", "accessMode": "rw", "required": true}
    OTAUrl("otaUrl",Str),
    // "otaResult": {"value": "1", "type": "int", "description": "ota升级状态返回", "accessMode": "rw", "required": true, "status": {"1": "升级成功", "2": "升级失败"}}
    OTAResult("otaResult",Num),
    // "mac": {"value": "xxxxxxx", "type": "string", "description": "MAC地址", "accessMode": "ro", "required": true}
    MAC("mac",Str);

    /**
     * These are wire codes for Switch: 1 is on and 0 is off.
     */
    enum class SwitchValue(val value: Int) {
        ON(1), OFF(0)
    }

    enum class PreSwitchValue(val value: Int) {
        ON(1), OFF(0)
    }

    /**
     * These are wire codes for Power: 0 is Single and 1 is Double.
     */
    enum class PowerValue(val value: Int) {
        Single(0), Double(1)
    }

    /**
     * parseOnLine compares the decoded Online value against On.value, which is 1.
     */
    enum class OnLineValue(val value: Int) {
        On(1), Offline(0)
    }

    enum class WorkModeValue(val value: Int) {
        M0_JiRe(0),
        M1_YiJun(1),
        M2_JieNeng(2),
        M3_ZenRong(3),
        M4_SuRe(4);

        companion object {
            /**
             * Unknown codes fall back to M0_JiRe instead of throwing, so 7 or -1 both give
             * M0_JiRe.
             */
            fun from(value: Int) = when (value) {
                M0_JiRe.value -> M0_JiRe
                M1_YiJun.value -> M1_YiJun
                M2_JieNeng.value -> M2_JieNeng
                M3_ZenRong.value -> M3_ZenRong
                M4_SuRe.value -> M4_SuRe
                else -> M0_JiRe
            }
        }


    }

    /**
     * The private constructor means only the nested objects below can exist. Hour starts at 1 with
     * a max of 24, while Min starts at 0.
     */
    abstract class MaxAndMin private constructor(val max:Int,val min:Int) {
        object Hour: MaxAndMin(24,1)
        object Min: MaxAndMin(59,0)
        object Volume: MaxAndMin(7,0)//0不是静音
    }

    /**
     * These are wire codes 0 through 6 for WorkStatus.
     */
    enum class WorkStatusValue(val value: Int) {
        OFF(0), YuYue(1), JiaRe(2),BaoWen(3),FangDong(4),YuYueAndJiaRe(5),YuYueAndBaoWen(6)
    }

    /**
     * These are wire codes for Error, where 0 is Normal.
     */
    enum class ErrorValue(val value: Int){
         Normal(0),GanShao(1),WenDuChuanGanQi(2),OverTemp(3)
    }
}
