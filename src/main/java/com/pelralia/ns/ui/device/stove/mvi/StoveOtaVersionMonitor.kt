package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.repository.ota.updateStateByDevice
import com.pelralia.ns.ui.device.elect.mvx.DeviceStore
import com.pelralia.ns.ui.device.stove.data.OtaData
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

private class StoveOtaVersionMonitor(
    private val timeoutJob: Ref.ObjectRef<Job?>,
    private val version: String,
    private val model: StoveOtaViewModel,
    private val device: Device,
    private val v: Ref.ObjectRef<String>
) {
    suspend fun collectVersion() {
        StoveOtaViewModel.addLog("【热水器】开启cmd=info 监听 ...")
        DeviceStore.current.otaVersionFlow.collect { otaVersion ->
            timeoutJob.element?.cancel()
            StoveOtaViewModel.addLog("【热水器】cmd=info mac+version 回调 :$otaVersion")
            // A failed report counts as a failed upgrade
            val result = otaVersion == version &&
                    kotlin.runCatching {
                        updateStateByDevice(
                            model.otaManager,
                            0,
                            device,
                            version
                        )
                    }.getOrElse { false }
            StoveOtaViewModel.addLog("【热水器】上报结果updateState result:$result")
            if (!result) {
                model.sEffect.emit(StoveOtaContract.Effect.UpgradeEffect.Fail(v.element, "升级失败"))
                // Keeps the current state; the cast throws unless it is an UpgradeState.
                model.sState.update {
                    it as StoveOtaContract.State.UpgradeState
                    model.sState.value as StoveOtaContract.State.UpgradeState
                }
            } else {
                // Success is announced only one minute (60000 ms) after a matching report.
                delay(60000)
                model.sEffect.emit(StoveOtaContract.Effect.UpgradeEffect.Success("升级成功"))
                model.sState.update {
                    it as StoveOtaContract.State.UpgradeState
                    StoveOtaContract.State.UpgradeState(
                        OtaData.Latest(
                            this.v.element
                        )
                    )
                }
            }
            // Sent after either outcome, once for each collected version.
            model.sEffect.emit(StoveOtaContract.Effect.UpgradeEffect.Complete)
        }
    }
}
