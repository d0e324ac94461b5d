/*
 * Waits 100 ms, then starts MQTT on the current stove device.
 */
package com.pelralia.ns.ui.device.stove.mvi

import kotlinx.coroutines.delay

suspend fun handleIntentInitMqtt() {
    delay(100)
    StoveViewModel.currentStoveDeviceX.initMqtt()
}
