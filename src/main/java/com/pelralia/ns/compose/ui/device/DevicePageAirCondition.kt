/*
 * Shows a device's voltage, power and capacity as three equal-width labelled columns, and shows
 * nothing when the device is offline.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 电压，功率，容量
 */
@Composable
private fun AirCondition(onlineStatusLive: Boolean, status: DeviceAirCondition) {
    val voltage = convertRealVoltage(true, status.update())
    val electricPower = status.acPower.toString()
    val capacity = status.cumuElecEnergy.toString()
    // All three values are read before this check, so status.update() runs even when the device is
    // offline.
    if (!onlineStatusLive) {
        return
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // A null voltage is shown as empty text.
        ColumnTextCompose(Modifier.weight(1F), "电压(V)", voltage ?: "")
        ColumnTextCompose(Modifier.weight(1F), "功率(W)", electricPower)
        ColumnTextCompose(Modifier.weight(1F), "容量(度)", capacity, true)
    }
}
