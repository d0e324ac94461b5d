/*
 * Accepts a scanned BleDevice only when its trimmed name is longer than two characters and its
 * first two characters parse as hexadecimal.
 */
package com.pelralia.iot.ble.core

import com.clj.fastble.data.BleDevice

/**
 *
 * [筛选设备规则]
 *  1. 长度大于2；
 *  2. 名称前两位按16进制解析，且不大于255；
 */
object DeviceNameScanFilter : ConfigWiFi.ScanFilter<BleDevice> {

    override fun filter(device: BleDevice): Boolean {
        device.device?.name?.trim()?.apply {
            if (this.length > 2) {
               val preTxt = runCatching {
                   // Two characters parse to at most 0xFF, so any parsed value passes the check
                   // below; "A1xyz" gives 161 and passes, while "ZZxyz" fails parsing.
                   Integer.parseInt(this.subSequence(0, 2).toString(), 16)
               }.getOrNull()

                return preTxt?.let {
                    it <= 0xff
                }?:run {
                    false
                }
            }
        }
        // Reached when the device or name is null, or the trimmed name is two characters or fewer.
        return false
    }
}
