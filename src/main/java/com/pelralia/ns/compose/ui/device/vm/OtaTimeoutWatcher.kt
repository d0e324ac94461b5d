package com.pelralia.ns.compose.ui.device.vm

import com.pelralia.ns.ui.device.splus.vo.UIState
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class OtaTimeoutWatcher(
    private val viewModel: DeviceComposeViewModel,
    private val version: String,
    private val elapsed: Ref.LongRef,
) {
    suspend fun run(coroutineScope: CoroutineScope) {
        // The countdown runs as a separate coroutine, so it keeps ticking while this call waits
        // out the same 300 s window.
        coroutineScope.launch {
            OtaTimeoutCountdown(elapsed, viewModel, version).run()
        }
        delay(300_000L)
        StoveOtaViewModel.addLog("【热水器Compose】StoveOtaViewModel::doUpgrade 升级超时")
        // After the timeout, Fail is sent first and then the state is set back to Idle.
        viewModel.effectOTA(
            UIState.Fail(IllegalStateException("升级超时$version")),
            version
        )
        viewModel.effectOTA(UIState.Idle, version)
    }
}
