/*
 * Merges each MQTT property report into the current device's detail. Reports for another MAC are
 * dropped, and nothing happens while no detail is loaded.
 */
package com.pelralia.ns.ui.device.vm

import com.pelralia.ns.data.module.mqtt.data.PropertiesDown
import com.pelralia.ns.data.module.mqtt.data.parseMqttJsonToDeviceDetailForProduct01FromBaidu

import kotlinx.coroutines.flow.FlowCollector

internal object PropertiesDownCollector : FlowCollector<PropertiesDown> {
    override suspend fun emit(value: PropertiesDown) {
        // Returns before logging when the detail is null, so such reports leave no log line.
        val currentDeviceDetail = CurrentDeviceManager.latestDevice().detail ?: return

        // The report is parsed onto this copy, and the merged result is passed to
        // updateCurrentDeviceDetail.
        val newDetail = currentDeviceDetail.copy()
        DevicePanelViewModel.logger(">>> device:${value.mac}  value:${value.propertyMap} <<<")
        // 只处理当前设备的上报
        if (value.mac != CurrentDeviceManager.requestDevice().mac) {
            DevicePanelViewModel.logger("not this device")
            return
        }


        /**
         * 最新的detail
         */
        val baiduLastDetail = parseMqttJsonToDeviceDetailForProduct01FromBaidu(value.propertyMap, newDetail)

        CurrentDeviceManager.updateCurrentDeviceDetail(baiduLastDetail)
    }
}
