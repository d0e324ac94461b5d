/*
 * Turns each emitted device into its UI status, a triple holding the provider's temperature
 * reading and two fixed numbers, and a fixed true flag.
 */
package com.pelralia.ns.ui.device.splus.mvx

import com.pelralia.ns.ui.device.elect.mvx.DeviceStore
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import kotlinx.coroutines.flow.FlowCollector

class DeviceTemperatureCollector<T>(
    private val collector: FlowCollector<Triple<UiStatus, Triple<Int, Int, Int>, Boolean>?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        collector.emit((value as StoveDevice?)?.let {
            val temperature = DeviceStore.current.provider.tryGetTemperature(it)
            // Only the first number varies per device, so a reading of 60 gives (status, (60, 48,
            // 32), true); null input yields null.
            Triple(it.getUiStatus(), Triple(temperature, 48, 32), true)
        })
    }
}
