/*
 * Re-emits each upstream wrapped device as its inner StoveDevice, with online state and switch
 * flag recomputed from getOnLineAndPower. A null inner data passes through as null, and each
 * upstream value gives exactly one emission, in order.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.data.model.Online
import com.pelralia.ns.ui.device.elect.vo.getOnLineAndPower
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.WrapperData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ElectHeatingViewModelSpecialMap1(private val flow: Flow<WrapperData<StoveDevice?>>) : Flow<StoveDevice?> {
    override suspend fun collect(collector: FlowCollector<StoveDevice?>) {
        flow.collect { d ->
            val data = d.data?.let { source ->
                // keeps the unmodified device when building the copy fails
                val mapped = kotlin.runCatching {
                    source.run {
                        // The pair's first value chooses Online.On or Online.Off, and its second
                        // becomes the detail switch.
                        val power = getOnLineAndPower(this)
                        val newDevice = device.copy(
                            onLine = if (power.first) Online.On else Online.Off,
                            detail = device.detail?.copy(switch = power.second)
                        )
                        StoveDevice(newDevice, properties)
                    }
                }.getOrDefault(source)
                // Logs whichever device is emitted, recomputed or original.
                DeviceStore.si("deviceFlow::map -> $mapped")
                mapped
            }
            collector.emit(data)
        }
    }
}
