/*
 * Extension helpers for the BLE layer: readable log strings for devices and scan results, a scan
 * cancel that swallows a NullPointerException, payload decoders for ProtocolData used by
 * BleResponse.parse, and a shortcut that wraps Wi-Fi credentials into ConfigData for
 * BleConfigWiFiMaster.
 */
package com.pelralia.iot.ble.ext

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import com.pelralia.iot.ble.core.BleConfigWiFiMaster
import com.pelralia.iot.ble.data.AdsDevice
import com.pelralia.iot.ble.data.ConfigData
import com.pelralia.iot.ble.protocol.Header
import com.pelralia.iot.ble.protocol.ProtocolData
import com.pelralia.iot.ble.util.HexUtils
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice

val BleDevice.display: String
    get() {
        return "(${name ?: ""}-${mac}-${device.bluetoothClass}"
    }

fun BleManager.cancelScanFixNullException() {
    try {
        cancelScan()
    } catch (e: NullPointerException) {
        e.printStackTrace()
    }
}

fun ProtocolData.parsePayload(): String {
    // An empty header or a zero declared length gives an empty string; otherwise the payload is
    // decoded as UTF-8 text.
    if (header == Header.EMPTY) return ""
    if (header.length == 0) return ""
    return String(payload)
}

// display payload as formatted hex string
fun ProtocolData.parsePayloadHex(): String {
    if (header == Header.EMPTY) return ""
    if (header.length == 0) return ""
    // Also empty when the header declares data but the payload array is empty.
    if (payload.isEmpty()) return ""
    return HexUtils.formatHexString(payload)
}

/**
 * Hex of the whole raw frame, or "-" when there is no data.
 */
fun ProtocolData.hexString(): String = if (data.isEmpty()) {
    "-"
} else {
    HexUtils.formatHexString(data)
}

fun ScanResult.display(): String =
    device.display(true) + "-rssi:${rssi}-scanRecord:${scanRecord?.bytes?.size}"

fun BluetoothDevice.display(all: Boolean = false): String {
    return "${address}-${name}-${bondState}${if (all) "-${type}-${uuids}" else ""}"
}

/**
 * 配置设备联网
 * @param bleDevice 输入[AdsDevice]
 * @param ssid wi-fi名称
 * @param password wi-fi密码
 */
fun BleConfigWiFiMaster.configExt(bleDevice: AdsDevice<out BleDevice>, ssid: String = "", password: String = "") {
    startConfig(ConfigData(ssid, password, bleDevice))
}
