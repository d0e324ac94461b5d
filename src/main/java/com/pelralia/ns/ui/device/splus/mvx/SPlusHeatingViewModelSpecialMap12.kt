/*
 * For each upstream device, emits its UI status paired with an error state read from the current
 * provider. The error is Off when the extracted code is negative; otherwise it is On with the
 * code, a display text and the raw error data. Raw data and code are both logged under the
 * errorFlow tag. Null devices emit null.
 */
package com.pelralia.ns.ui.device.splus.mvx

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.module.mqtt.tsl.splus.NormalSPlusElectGetterAndSetterProvider
import com.pelralia.ns.data.module.mqtt.tsl.splus.errorCode
import com.pelralia.ns.ui.device.elect.mvx.DeviceStore
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.splus.vo.SPlusElectError
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * s+ 加热类
 */
class SPlusHeatingViewModelSpecialMap12(
    private val flow:Flow<StoveDevice?>
) : Flow<Pair<UiStatus,SPlusElectError>?>{
    override suspend fun collect(collector: FlowCollector<Pair<UiStatus, SPlusElectError>?>) {
        flow.collect { device ->
            val data = device?.let {
                // This inner let has no explicit receiver, so it runs on the map object itself;
                // the block uses device directly, not its own it.
                it.getUiStatus() to let{
                    // Same precondition as the other maps: a provider of any other type makes this
                    // cast throw.
                    val data = (DeviceStore.current.provider as NormalSPlusElectGetterAndSetterProvider).tryGetErrorTypeAndValue(device)
                    LogUtil.i("errorInfo:${data}","errorFlow")
                    val value = data.errorCode()
                    LogUtil.i("value:${value}","errorFlow")
                    // Example: code -1 gives Off, while code 0 gives On(0, "故障代码0", data), so zero
                    // already counts as an error.
                    if(value < 0) SPlusElectError.Off else {
                        SPlusElectError.On(
                            value,
                            "故障代码${value}",
                            data
                        )
                    }
                }

            }
            collector.emit(data)
        }
    }
}
