/*
 * Turns each long-press value into a target temperature handed to the activity, or shows a toast
 * when decreasing at or below 32, then forwards Unit downstream.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.databinding.ActivityDevicePanelBinding
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import kotlinx.coroutines.flow.FlowCollector

/**
 * 温度长按
 */
class TempLongPressCollector constructor(
    private val collector: FlowCollector<Unit>,
    private val binding: ActivityDevicePanelBinding,
    private val activity: DevicePanelActivity,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (!DevicePanelActivity.checkBeforeSet()) {
            // The upstream value must be a Boolean, true meaning increase; any other type throws
            // ClassCastException here.
            val isAdd = value as Boolean
            val temp = if (isAdd) {
                // An increase starts from the arc progress plus 32.
                32 +binding.deviceArc.progress.toInt()
            } else {
                //减时以设备当前温度为准，无设备详情则不处理
                CurrentDeviceManager.requestDevice().detail?.temperature ?: run {
                    // Unit is still emitted before returning, so downstream sees every event.
                    collector.emit(Unit)
                    return
                }
            }
            if(!isAdd && temp <= 32){
                activity.toast("超出APP设置下限，请在设备上进⾏操作")
            }else{
                // An increase keeps the value, and a decrease lowers it by one, except that 35
                // drops to 32 and 48 to 47; e.g. a decrease from 40 gives 39.
                val targetTemp = when (temp) {
                    0, 32 -> 32
                    35 -> if (isAdd) 35 else 32
                    48 -> if (isAdd) 48 else 47
                    else -> { //正常温度
                        if (isAdd) { //加
                            temp
                        } else { //减
                            temp - 1
                        }
                    }
                }

                activity.beforeChangedTempLongPressed(targetTemp)
            }
        }
        collector.emit(Unit)
    }
}
