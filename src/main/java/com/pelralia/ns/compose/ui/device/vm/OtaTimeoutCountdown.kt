package com.pelralia.ns.compose.ui.device.vm

import com.pelralia.ns.ui.device.splus.vo.UIState
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/**
 * Advances the shared elapsed value once per second, so the caller sees the same progress that is
 * sent to the UI.
 */
internal class OtaTimeoutCountdown(
    private val elapsed: Ref.LongRef,
    private val viewModel: DeviceComposeViewModel,
    private val version: String,
) {
    suspend fun run() {
        delay(1000)
        while (true) {
            elapsed.element += 1000
            // Starting from 0, updates report 1 to 299 s. At 300000 ms the loop exits without
            // sending a final Processing update.
            val remaining = 300_000L - elapsed.element
            if (remaining <= 0) break
            viewModel.effectOTA(
                UIState.Processing((elapsed.element / 1000).toInt()),
                version
            )
            StoveOtaViewModel.addLog("【热水器Compose】计时器${remaining}ms")
            delay(1000)
        }
    }
}
