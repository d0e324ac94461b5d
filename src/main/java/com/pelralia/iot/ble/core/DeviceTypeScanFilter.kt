/*
 * Accepts a scanned BleDevice only when its BluetoothDevice reports type LE or DUAL.
 */
package com.pelralia.iot.ble.core

import android.bluetooth.BluetoothDevice
import com.clj.fastble.data.BleDevice

/**
 * [筛选设备规则]
 *  1. TYPE 为 LE 或 DUAL
 */
object DeviceTypeScanFilter : ConfigWiFi.ScanFilter<BleDevice> {
    override fun filter(device: BleDevice): Boolean {
        // DUAL devices support both classic and low-energy Bluetooth, so they are kept.
        when (device.device.type) {
            // BLUETOOTH_DEVICE_TYPE_LE     LE
            // BLUETOOTH_DEVICE_TYPE_DUAL   DUAL-DEVICE
            BluetoothDevice.DEVICE_TYPE_LE, BluetoothDevice.DEVICE_TYPE_DUAL
            -> return true
        }
        // Classic-only and unknown types end up here and are rejected.
        return false
    }
}
