package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.model.Device
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharedFlow

internal class OtaResultListener(
    private val otaFlow: SharedFlow<Boolean>,
    private val timeoutJob: Ref.ObjectRef<Job?>,
    private val viewModel: StoveOtaViewModel,
    private val device: Device,
    private val version: String,
    private val destVersion: Ref.ObjectRef<String>
) {
    suspend fun execute() {
        StoveOtaViewModel.addLog("【热水器】开启ota cmd=report otaResult 监听 ...")
        // Collecting a SharedFlow never completes normally, so this suspends until cancelled.
        // Values are handled one at a time.
        otaFlow.collect(OtaResultCollector(timeoutJob,viewModel,device,version,destVersion))
    }

}
