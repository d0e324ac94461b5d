package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.repository.ota.updateStateByDevice
import com.pelralia.ns.ui.device.stove.data.OtaData
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlin.jvm.internal.Ref

internal class UpgradeStateCollector(
    private val destVersion: Ref.ObjectRef<String>,
    private val timeoutJob: Ref.ObjectRef<Job?>,
    private val model: StoveOtaViewModel,
    private val device: Device,
    private val version: String,
    private val todoState: OtaData
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        StoveOtaViewModel.addLog("StoveOtaViewModel::doUpgrade mqtt接受OTA回调 from ota result:" + value + " version:" + destVersion.element)
        // Every callback cancels the pending timeout job, whether the upgrade succeeded or failed.
        timeoutJob.element?.cancel()
        var result = false
        if (value) {
            // A false callback skips the report. An exception from updateStateByDevice counts as
            // failure, the same as it returning false.
            result = runCatching {
                model.otaManager.updateStateByDevice(
                    0,
                    device,
                    version
                )
            }.getOrDefault(false)
        }
        StoveOtaViewModel.addLog("StoveOtaViewModel::doUpgrade 上报结果updateState result:" + result)
        if (!result) {
            StoveOtaViewModel.addLog("StoveOtaViewModel::doUpgrade 上报结果updateState 升级失败")
            model.sEffect.emit(StoveOtaContract.Effect.UpgradeEffect.Fail(destVersion.element, "升级失败"))
            model.sState.update {
                StoveOtaContract.State.UpgradeState(todoState)
            }
        } else {
            timeoutJob.element?.cancel()
            // Success is announced only after a further 60 s wait.
            delay(60000)
            StoveOtaViewModel.addLog("StoveOtaViewModel::doUpgrade 上报结果updateState 升级成功")
            model.sEffect.emit(StoveOtaContract.Effect.UpgradeEffect.Success("升级成功"))
            model.sState.update {
                StoveOtaContract.State.UpgradeState(OtaData.Latest(destVersion.element))
            }
        }
        // Complete follows both Fail and Success.
        model.sEffect.emit(StoveOtaContract.Effect.UpgradeEffect.Complete)
    }
}
