/*
 * Callback for an operation's outcome, giving the device (possibly null) and bytes, plus a
 * Throwable on failure.
 */
package com.pelralia.iot.ble.callback

import android.bluetooth.BluetoothDevice

@Deprecated("未完成")
interface OperatorCallback {

    fun onSuccess(device: BluetoothDevice?, data: ByteArray)

    fun onFail(device: BluetoothDevice?, data: ByteArray, e: Throwable)
}
