/*
 * Collector behind SpecialMapFlow: it casts each wrapper's data to a stove device and rebuilds
 * that device with the online and power flags from getOnLineAndPower. It then has the view model
 * analyse the device state and forwards the rebuilt device downstream. Null data skips all of this
 * and forwards null.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.Online
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveTuoBangPropertyClass
import com.pelralia.ns.ui.device.elect.mvx.DeviceStore
import com.pelralia.ns.ui.device.elect.vo.getOnLineAndPower
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.WrapperData

import kotlinx.coroutines.flow.FlowCollector

class SpecialMapCollector(private val downstream: FlowCollector<StoveDevice?>,
                          private val model: StoveAdvanceViewModel) : FlowCollector<WrapperData> {
    override suspend fun emit(value: WrapperData) {
        LogUtil.e("device changed " + value, "ssssss")
        val m = value.data as StoveDevice?
        val ms = if (m != null) {
            // If reading the flags or copying the device throws, the unmapped device is forwarded
            // instead, so one bad record does not end the stream.
            val mapped = try {
                val (online, power) = m.getOnLineAndPower()

                LogUtil.i("VM--->" + m.properties.get(SelfStoveTuoBangPropertyClass.HeatTargetTemp), "abc")
                StoveDevice(
                    m.device.copy(
                        online = if (online) Online.On else Online.Off,
                        detail = m.device.detail?.copy(enablePower = power)
                    ),
                    m.properties
                )
            } catch (ex: Throwable) {
                m
            }

            // the state is analysed on the unmapped device
            model.analysisDeviceState(m, "deviceFlow")
            DeviceStore.si("deviceFlow::map -> $mapped")
            mapped
        } else {
            null
        }

        // This emission happens only after analysisDeviceState has returned.
        downstream.emit(ms)
    }
}
