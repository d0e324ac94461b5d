/*
 * Closed set of BLE errors: disabled and unsupported Bluetooth as shared singletons with fixed
 * messages, plus scan errors with a code, timeouts, and operation errors with a code and optional
 * cause.
 */
package com.pelralia.iot.ble.data

/**
 * @FileName:com.pelralia.iot.ble.data.BleException
 * 功能：蓝牙错误定义
 *      扫描 异常；
 *      连接 异常；
 *      系统状态 异常；
 *      写入异常；
 */
sealed class BleException(msg: String, cause: Throwable? = null) : Exception(msg, cause){

    /**
     * Being singletons, every throw reuses one instance, so its stack trace is the one captured
     * when it was created.
     */
    object BleDisableException : BleException("ble not enable")
    object BleNotSupportException : BleException("this device do not support Ble")
    class BleScanException(val code:Int, msg: String) : BleException(msg)
    class BleTimeoutException(msg: String) : BleException(msg)
    class BleOperationException(
        val code: Int,
        msg: String,
        cause: Throwable? =null
    ) : BleException(msg,cause)
}
