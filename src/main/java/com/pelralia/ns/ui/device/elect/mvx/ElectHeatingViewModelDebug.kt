package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterPropertyClass
import kotlin.random.Random
import kotlinx.coroutines.delay

/**
 * Every second, sets Switch and Online to random values on the current stove device; stops once no
 * current device remains.
 */
private suspend fun ElectHeatingViewModel.debugLoop() {
    delay(1000)
    while (DeviceStore.current.currentStoveDevice != null) {
        DeviceStore.current.currentStoveDevice?.run {
            // Edits a new copy of the properties, then pushes the whole map through
            // updateProperties.
            val map = properties.toMutableMap()
            val switch =
                if (Random.nextBoolean()) ElectHeaterPropertyClass.SwitchValue.ON else ElectHeaterPropertyClass.SwitchValue.OFF
            map[ElectHeaterPropertyClass.Switch] = IntProperty(
                ElectHeaterPropertyClass.Switch.key, switch.value
            )
            val online =
                if (Random.nextBoolean()) ElectHeaterPropertyClass.OnLineValue.On else ElectHeaterPropertyClass.OnLineValue.Offline
            map[ElectHeaterPropertyClass.Online] = IntProperty(
                ElectHeaterPropertyClass.Online.key, online.value
            )
            DeviceStore.current.updateProperties(map)
        }
        delay(1000)
    }
}
