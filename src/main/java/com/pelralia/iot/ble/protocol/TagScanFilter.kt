/*
 * Accepts scanned BLE devices whose name contains the tag, ignoring case; null or blank names are
 * always rejected.
 */
package com.pelralia.iot.ble.protocol

import com.pelralia.iot.ble.core.ConfigWiFi
import com.clj.fastble.data.BleDevice

class TagScanFilter(val tag: String = "NORITZ") : ConfigWiFi.ScanFilter<BleDevice> {
    override fun filter(device: BleDevice): Boolean {
        val name = device.device.name ?: ""
        return when {
            name.isBlank() -> false

            !name.contains(tag, ignoreCase = true) -> false

            else -> true
        }
    }
}
