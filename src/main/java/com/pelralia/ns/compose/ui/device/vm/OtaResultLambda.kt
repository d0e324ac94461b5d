/*
 * Logs the start of OTA result listening, then collects the device manager's result flow with an
 * OtaResultCollector built from the caller's timeout reference, view model, device and version.
 */
package com.pelralia.ns.compose.ui.device.vm

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaViewModel

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job

suspend fun doOta(
    timeoutJob: Ref.ObjectRef<Job?>,
    model: DeviceComposeViewModel,
    device: Device,
    version: String
) {
    StoveOtaViewModel.addLog("【热水器Compose】1.开启ota cmd=report otaResult 监听 ...")

    // 监听返回更新固件结果
    DeviceComposeViewModel.deviceManager.otaResultFlow.collect(OtaResultCollector(timeoutJob, model, device, version))
}
