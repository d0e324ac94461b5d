/*
 * Wraps a flow of WrapperData and re-emits each item's unwrapped StoveDevice, rebuilt with switch
 * and onLine taken from getOnLineAndPower. Each result is logged through DeviceStore.si. A null
 * payload passes through as null. If the rebuild throws, the untouched device is emitted instead.
 */
package com.pelralia.ns.ui.device.splus.mvx

import com.pelralia.ns.data.model.Online
import com.pelralia.ns.ui.device.elect.mvx.DeviceStore
import com.pelralia.ns.ui.device.elect.vo.getOnLineAndPower
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.WrapperData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SPlusHeatingViewModelSpecialMap1(
    private val flow:Flow<WrapperData<StoveDevice?>>
) :Flow<StoveDevice?> {
    override suspend fun collect(collector: FlowCollector<StoveDevice?>) {
        flow.collect {
            // Exactly one value is emitted per upstream item, in the same order, so downstream
            // sees as many values as the source produces.
            collector.emit(it.data?.let { s ->
                val result = try {
                    //1.拿到是否在线，是否开机
                    val (isOnLine,isPoweredOn) = s.getOnLineAndPower()
                    //2.更新状态到 s
                    val aa = StoveDevice(
                        device = s.device.copy(
                            detail = s.device.detail?.copy(
                                switch = isPoweredOn
                            ),
                            onLine = if (isOnLine) Online.On else Online.Off,
                        ),
                        properties = s.properties,
                    )
                    // When device.detail is null, the safe-call copy leaves detail null, so only
                    // onLine changes.
                    aa
                }catch (t:Throwable){
                    // Any Throwable from getOnLineAndPower or the copies falls back to the
                    // original device instead of ending the flow.
                    s
                }
                DeviceStore.si("deviceFlow::map -> $result")
                result
            })
        }
    }
}
