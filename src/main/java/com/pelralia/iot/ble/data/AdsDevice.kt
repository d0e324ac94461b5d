/*
 * Pairs a MAC string with a payload and tracks its age from a timestamp set at construction,
 * treating it as expired once more than 10 seconds pass without a refresh.
 */
package com.pelralia.iot.ble.data

import com.pelralia.iot.ble.util.li

/**
 * @FileName:
 *          com.pelralia.iot.ble.data.AdsDevice.kt
 * Description:
 * 设备信息
 * 创建时间初始化，可刷新. 超过10s视为过期
 */
class AdsDevice<T> constructor(
    val  mac:String,
    val data:T
){

    private var _createTime:Long = System.currentTimeMillis()


    /**
     * Strictly greater, so exactly 10000 ms still counts as fresh; each call logs the elapsed
     * time.
     */
    fun isOvertime():Boolean {
           val pass = System.currentTimeMillis() -_createTime
           li("[AdsDevice]-${hashCode()}-pass=$pass")
         return pass > 10000L
    }
    /**
     * Restarts the 10-second window, logging the old and new timestamps.
     */
    fun updateCreateTime(){
        li("[AdsDevice]-${hashCode()}-updateCreateTime a:$_createTime")
        _createTime = System.currentTimeMillis()
        li("[AdsDevice]-${hashCode()}-updateCreateTime z:$_createTime")
    }

    override fun toString(): String {
        return "mac:$mac,data:$data"
    }

}
