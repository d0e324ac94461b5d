package com.pelralia.ns.compose.ui.device.vm

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.repository.ota.updateStateByDevice
import com.pelralia.ns.ui.device.splus.vo.UIState
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class OtaResultHandler(
    private val timeoutJob: Ref.ObjectRef<Job?>,
    private val viewModel: DeviceComposeViewModel,
    private val device: Device,
    private val version: String,
) : FlowCollector<Unit> {
    /**
     * Results are handled one at a time, so the 60 s wait below holds back any later result.
     */
    override suspend fun emit(value: Unit) {
        StoveOtaViewModel.addLog("【热水器Compose】收到OTA回调 from ota result:$value")
        // Cancel the timeout job before reporting, so it cannot fire once a result has arrived.
        timeoutJob.element?.cancel()
        val updateResult = updateStateByDevice(viewModel.otaManager, 0, device, version)
        StoveOtaViewModel.addLog("【热水器Compose】上报结果updateState result:$updateResult")

        if (!updateResult) {
            viewModel.effectOTA(
                UIState.Fail(IllegalStateException("上报设备信息失败$version")),
                version
            )
        } else {
            // Success is shown only after a successful report and a further 60 s.
            delay(60_000)
            viewModel.effectOTA(UIState.Success, version)
        }
        // Both branches end by returning the state to Idle.
        viewModel.effectOTA(UIState.Idle, version)
    }
}
