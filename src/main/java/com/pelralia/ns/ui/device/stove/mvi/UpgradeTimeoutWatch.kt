package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.ui.device.stove.data.OtaData
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaContract.Effect.UpgradeEffect
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class UpgradeTimeoutWatch(
    private val viewModel: StoveOtaViewModel,
    private val destVersion: Ref.ObjectRef<String>,
    private val index: Ref.LongRef,
    private val todoState: OtaData?
) {
    suspend fun execute(scope: CoroutineScope) {
        // launch returns at once, so the five-minute delay runs alongside the watch instead of
        // after it.
        scope.launch {
            doUpgradeTimeoutWatch(index, viewModel)
        }
        //监听升级 otaResult 5分钟没返回 ,设为失败 状态
        delay(5 * 60 * 1_000L)
        StoveOtaViewModel.addLog("StoveOtaViewModel::doUpgrade 升级超时")
        // destVersion is read only here, so the failure carries whatever the shared ref holds at
        // timeout.
        viewModel.sEffect.emit(UpgradeEffect.Fail(destVersion.element, "升级超时"))
        viewModel.sState.update {
            StoveOtaContract.State.UpgradeState(todoState)
        }
        viewModel.sEffect.emit(UpgradeEffect.Complete)
    }
}
