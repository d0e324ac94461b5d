/*
 * Decides whether a connected GATT exposes what the caller requires.
 */
package com.pelralia.iot.ble.protocol

import android.bluetooth.BluetoothGatt

/**
 * Gatt校验
 */
interface BluetoothGattChecker {
    fun check(gatt: BluetoothGatt): Boolean
}
