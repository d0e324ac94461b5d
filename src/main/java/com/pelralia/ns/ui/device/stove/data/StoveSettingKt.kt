/*
 * Converts a nullable HTTP settings response into a StoveSetting and gives the out-mode time a
 * default value.
 */
package com.pelralia.ns.ui.device.stove.data

import com.pelralia.ns.data.module.http.resp.StoveSettingResp

/**
 * Any value of zero or below counts as unset. For example, _outModeTime 0 or -3 gives 8, and 5
 * gives 5.
 */
val StoveSetting.outModeTime: Int
    get() = if(this._outModeTime>0) this._outModeTime else 8 //默认8

/**
 * A null response gives null. Missing fields become an empty name, a time of 0, and blocks with
 * open 0 and no hours, so outModeTime later reads 8.
 */
fun StoveSettingResp?.convert(): StoveSetting?{

    return if(this == null){
        null
    }else
        StoveSetting(
                this.deviceName?:"",
                this.outModeTime?:0,
                Timing(
                        TimingBlock(this.timingSetHour?.time1?.open?:0,this.timingSetHour?.time1?.times?.toIntArray()?: intArrayOf() ),
                        TimingBlock(this.timingSetHour?.time2?.open?:0,this.timingSetHour?.time2?.times?.toIntArray()?: intArrayOf() )
                )
        )


}

// Callers read outModeTime through its getter name, both as an extension and in static form.
@JvmName("getOutModeTimeOf")
fun StoveSetting.getOutModeTime(): Int = outModeTime

@JvmName("getOutModeTimeStatic")
fun getOutModeTime(setting: StoveSetting): Int = setting.outModeTime
