package com.pelralia.iot.ble.core

import com.pelralia.iot.ble.data.ConfigData

/**
 *  蓝牙 WiFi 配网通用接口/方法 ConfigWiFi
 */
interface ConfigWiFi<T> {
    /**
     * 配置 wifi 参数
     */
    fun startConfig(config: ConfigData<out T>)

    /**
     * 停止配置
     */
    fun stopConfig()

    /**
     * 扫描
     */
    fun startScan()

    /**
     * 停止扫描
     */
    fun stopScan()

    /**
     * 清除所有
     */
    fun clear()

    /**
     * Return true to keep a scanned device; T is the scanned device type.
     */
    interface ScanFilter<T> {
        fun filter(device: T): Boolean
    }
}
