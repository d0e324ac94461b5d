/*
 * Turns each upstream item into its UI status and its tryGetAnXinZhiShi flag, and forwards a null
 * item as null.
 */
package com.pelralia.ns.ui.device.splus.mvx

import com.pelralia.ns.data.module.mqtt.tsl.splus.NormalSPlusElectGetterAndSetterProvider
import com.pelralia.ns.ui.device.elect.mvx.DeviceStore
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice

import kotlinx.coroutines.flow.FlowCollector

class SPlusHeatingSpecialMap7Collector<T>(
    private val collector: FlowCollector<Pair<UiStatus, Boolean>?>,
) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        val data = if (value != null) {
            // The provider is looked up on every emit and must be a
            // NormalSPlusElectGetterAndSetterProvider, or this cast throws ClassCastException. A
            // non-StoveDevice item fails its cast the same way.
            val result = (DeviceStore.current.provider as NormalSPlusElectGetterAndSetterProvider)
                .tryGetAnXinZhiShi(value as StoveDevice)
            val uiStatus = value.getUiStatus()
            uiStatus to result
        } else {
            null
        }
        collector.emit(data)
    }
}
