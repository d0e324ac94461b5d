/*
 * Helpers for Timing: they check whether a block is empty, set each block's open flag, choose the
 * UI mode, write JSON, and test whether the current hour is listed.
 */
package com.pelralia.ns.ui.device.stove.data

import com.google.gson.Gson
import java.util.Calendar

/**
 * 当前M1 是否空
 * */
val Timing.isEmptyM1:Boolean
     get() = this.time1.times.isEmpty()

val Timing.isEmptyM2:Boolean
    get() = this.time2.times.isEmpty()

/**
 * Used here by toJson and also by Timing.fromJson.
 */
internal val gson = Gson()

/**
 * 当前M1，M2 参数应用一个开关状态
 * */
fun Timing.applyOpen(m1:Boolean,m2:Boolean): Timing{

    return Timing(TimingBlock(bool2Int(m1),this.time1.times),
            TimingBlock(bool2Int(m2),this.time2.times))

}

/**
 * M1 wins when both blocks are open. An open value other than 0 or 1 also falls back to M1, for
 * example time1.open=2 with time2.open=0.
 */
fun Timing.toTimingMode():TimingUIMode{
        return if(this.time1.open ==1){
             TimingUIMode.M1
        }else if(this.time2.open==1){
                TimingUIMode.M2
        }else {
                if(this.time1.open==0 &&this.time2.open ==0 ){
                    TimingUIMode.CLOSE
                }else {
                    /// 此处防空
                    TimingUIMode.M1
                }

        }
    }

/**
 * 参数转成Json
 * */
fun Timing.toJson():String{
        return gson.toJson(this)
}



/**
 * Compares the hour of day (0–23) in the default time zone with each listed hour. An empty list
 * always gives false.
 */
fun TimingBlock.checkNowInTimes():Boolean{

    if(this.times.isEmpty()){
        return false
    }
    val now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    this.times.forEach {
        if(now == it){
            return true
        }
    }
    return false

}


private fun bool2Int(b:Boolean):Int = if(b) 1 else 0
