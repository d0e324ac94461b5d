package com.pelralia.ns.compose.ui.device.vm

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

internal class OtaResultListener(
    private val timeoutJob: Ref.ObjectRef<Job?>,
    private val viewModel: DeviceComposeViewModel,
    private val device: Device,
    private val version: String,
) {
    suspend fun run() {
        StoveOtaViewModel.addLog("【热水器Compose】1.开启ota cmd=report otaResult 监听 ...")
        // collect suspends until the flow completes or this coroutine is cancelled. The timeout
        // reference is passed on, so a job assigned later can still be cancelled.
        DeviceComposeViewModel.deviceManager.otaResultFlow.collect(
            OtaResultHandler(timeoutJob, viewModel, device, version)
        )
    }
}
