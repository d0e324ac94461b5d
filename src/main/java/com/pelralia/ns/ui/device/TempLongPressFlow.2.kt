package com.pelralia.ns.ui.device

import com.pelralia.ns.databinding.ActivityDevicePanelBinding
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TempLongPressFlow(private val upstream: Flow<Boolean>,
                        private val binding: ActivityDevicePanelBinding,
                        private val activity: DevicePanelActivity) : Flow<Unit> {

    override suspend fun collect(collector: FlowCollector<Unit>) {
        upstream.collect {
            // Every return@handle only skips the setting; Unit is still emitted downstream for
            // each upstream value.
            run handle@{
                if (DevicePanelActivity.checkBeforeSet()) return@handle
                val current =
                    if (it) {
                        // Arc progress is offset by 32, e.g. progress 5 gives 37, which is then
                        // used unchanged.
                        binding.deviceArc.progress.toInt() + 32
                    } else {
                        val device = CurrentDeviceManager.requestDevice()
                        val detail = device.detail ?: return@handle
                        detail.temperature
                    }
                // Only the step-up path is capped, so 47 steps to 48; arc values of 48 or more
                // pass through.
                if (!it && current >= 48) {
                    activity.toast("超出APP设置上限，请在设备上进⾏操作")
                    return@handle
                }
                // Values below 32 snap to 32, 32 steps up to 35, 48 stays at 48
                val result = if (current in 0 until 32) {
                    32
                } else if (current == 32) {
                    35
                } else if (current == 48) {
                    48
                } else {
                    if (it) {
                        current
                    } else {
                        current + 1
                    }
                }
                activity.beforeChangedTempLongPressed(result)
            }
            collector.emit(Unit)
        }
    }
}
