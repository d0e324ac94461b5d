/*
 * Reacts to each OTA result signal by cancelling the timeout job held in the shared reference and
 * reporting the device's OTA state for the version. It then sets Fail on the view model, or
 * Success after a wait, and finally Idle.
 */
package com.pelralia.ns.compose.ui.device.vm

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.repository.ota.updateStateByDevice
import com.pelralia.ns.ui.device.splus.vo.UIState
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaViewModel

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class OtaResultCollector(
    private val timeoutJob: Ref.ObjectRef<Job?>,
    private val model: DeviceComposeViewModel,
    private val device: Device,
    private val version: String
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        StoveOtaViewModel.addLog("【热水器Compose】收到OTA回调 from ota result:$value")
        // 取消超时任务
        timeoutJob.element?.cancel()
        // 上报设备OTA状态
        val result = updateStateByDevice(
            model.otaManager, 0, device, version
        )
        StoveOtaViewModel.addLog("【热水器Compose】上报结果updateState result:$result")

        // A failed report becomes a Fail state whose message carries the version.
        if (!result) {
            model.effectOTA(
                UIState.Fail(IllegalStateException("上报设备信息失败" + version)),
                version
            )
        } else {
            // A successful report waits 60 seconds (60 * 1000 ms) before Success is set.
            delay(60 * 1000L)
            // 通知升级成功
            model.effectOTA(UIState.Success, version)
        }
        // Both branches end here, returning the OTA state to Idle.
        model.effectOTA(UIState.Idle, version)
    }
}
