package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.ui.device.stove.data.StoveDevice

/**
 * Starts MQTT for the freshly loaded device by forwarding to initMqtt.
 */
private fun ElectHeatingViewModel.initMqttAfterLoadData(source: StoveDevice) {
    initMqtt(source)
}
