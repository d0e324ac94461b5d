package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.repository.ota.updateStateByDevice
import com.pelralia.ns.ui.device.stove.data.OtaData
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaContract.Effect.UpgradeEffect
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaContract.State.UpgradeState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class OtaResultCollector(
    private val timeoutJob: Ref.ObjectRef<Job?>,
    private val viewModel: StoveOtaViewModel,
    private val device: Device,
    private val version: String,
    private val destVersion: Ref.ObjectRef<String>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        StoveOtaViewModel.addLog("【热水器】收到OTA回调 from ota result:$value")
        // Cancel the timeout first, so its failure cannot also fire while this result is handled.
        timeoutJob.element?.cancel()
        // A false result skips the report, and any exception while reporting counts as failure.
        val result: Boolean = try {
            if (value) {
                viewModel.otaManager.updateStateByDevice(0, device, version)
            } else false
        } catch (e: Throwable) {
            false
        }
        StoveOtaViewModel.addLog("【热水器】上报结果updateState result:$result")
        if (!result) {
            viewModel.sEffect.emit(UpgradeEffect.Fail(destVersion.element, "升级失败"))
            viewModel.sState.update {
                viewModel.sState.value as UpgradeState
            }
        } else {
            //更新成功,给1分钟进度
            delay(60_000L)
            viewModel.sEffect.emit(UpgradeEffect.Success("升级成功"))
            viewModel.sState.update {
                UpgradeState(OtaData.Latest(destVersion.element))
            }
        }
        // Complete is emitted on both the failure and success paths.
        viewModel.sEffect.emit(UpgradeEffect.Complete)
    }
}
