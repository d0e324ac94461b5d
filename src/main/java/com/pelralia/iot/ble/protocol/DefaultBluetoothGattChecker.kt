/*
 * Passes a GATT when getService finds the UUID given at construction; a missing service yields
 * false.
 */
package com.pelralia.iot.ble.protocol

import android.bluetooth.BluetoothGatt
import java.util.UUID

/**
 * 基本类型，按服务UUID校验
 */
class DefaultBluetoothGattChecker internal constructor(private val serviceUUID:UUID):BluetoothGattChecker {

    override fun check(gatt: BluetoothGatt): Boolean {
        return gatt.getService(serviceUUID) != null
    }
}
