/*
 * Logs each Device emitted by the flow it collects and passes its detail, mac and the device
 * itself to the activity's refreshDeviceDetail.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.isEmpty

import kotlinx.coroutines.flow.FlowCollector

internal class InitViewModelDeviceCollector(private val activity: DevicePanelProduct02Activity) :
    FlowCollector<Device> {
    override suspend fun emit(value: Device) {
        DevicePanelProduct02Activity.logger("device---> $value ${value.isEmpty()} ")
        do {
            // Empty devices and devices with no detail are skipped, and break leaves the
            // single-pass loop.
            if (value.isEmpty() || value.detail == null) break
            activity.refreshDeviceDetail(value.detail, value.mac, device = value)
        } while (false)
    }
}
