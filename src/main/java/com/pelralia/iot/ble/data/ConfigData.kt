/*
 * Bundles Wi-Fi SSID and password with a scanned AdsDevice, exposing its payload as device, a
 * device id that starts empty until updated, and delegating expiry to the AdsDevice.
 */
package com.pelralia.iot.ble.data

class ConfigData<T> (
    val ssid:String,
    val password:String,
    adsDevice:AdsDevice<out T>
){
    /**
     * Cast drops the out projection and is unchecked at runtime because of erasure.
     */
    private val adsDevice:AdsDevice<T> = adsDevice as AdsDevice<T>

     val device: T = adsDevice.data

    private var _deviceId = ""
    fun getDeviceId() = _deviceId
    override fun toString(): String  = "{ ConfigData:$ssid/$password/${getDeviceId()} }"
    fun updateDeviceId(id:String){
        _deviceId = id
    }

    //region [AdsDevice]
    /**
     * 信息是否过期
     */
    fun isOvertime():Boolean{
        return adsDevice.isOvertime()
    }
    /**
     * 刷新创建时间
     */
    fun updateCreateTime(){
        adsDevice.updateCreateTime()
    }
    //endregion
}
