/*
 * Callback for the stages of a BLE connection, each given the BluetoothGatt, with errors delivered
 * as a BleException.
 */
package com.pelralia.iot.ble.callback

import android.bluetooth.BluetoothGatt
import com.pelralia.iot.ble.data.BleException

@Deprecated("未完成")
interface BleConnectCallback {

    fun onStart()

    fun onConnected(gatt: BluetoothGatt)

    fun onServiceFounded(gatt: BluetoothGatt)

    fun onPrepared(gatt: BluetoothGatt)

    fun onError(exception: BleException)
}
