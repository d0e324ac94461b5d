/*
 * Maps each device to its UI status paired with a checked flag, and emits null for a null device.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.module.mqtt.tsl.kv.isSuRe
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ElectHeatingViewModelSpecialMap11(private val flow: Flow<StoveDevice?>) :
    Flow<Pair<UiStatus, Boolean>?> {
    override suspend fun collect(collector: FlowCollector<Pair<UiStatus, Boolean>?>) {
        flow.collect {
            val item = it?.let { d ->
                val st = getUiStatus(d)
                // Reads isSuRe through DeviceStore.current, so the result depends on that shared
                // state when each value is collected.
                val suRe = DeviceStore.current.provider.isSuRe(d)
                // True only for C3 devices whose isSuRe check holds; any other code gives false.
                val checked = d.device.code == Device.Elect.C3.code && suRe
                Pair(st, checked)
            }
            collector.emit(item)
        }
    }

}
