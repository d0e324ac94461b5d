/*
 * Drives simulated OTA progress over five minutes: after a first one-second wait, each tick adds
 * 1000 ms to the shared elapsed counter, reports elapsed seconds as a Processing state and logs
 * the remaining time.
 */
package com.pelralia.ns.compose.ui.device.vm

import com.pelralia.ns.ui.device.splus.vo.UIState
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

internal class OtaMockCountdown(
    private val elapsed: Ref.LongRef,
    private val viewModel: DeviceComposeViewModel,
    private val version: String
) {
    suspend fun run() {
        delay(1000)
        while (true) {
            elapsed.element += 1000
            val remaining = 300_000L - elapsed.element
            // At elapsed 299000 the remaining time is 1000, so 299 is reported. The next tick
            // reaches 300000 and exits without reporting.
            if (remaining <= 0) break
            viewModel.effectOTA(UIState.Processing((elapsed.element / 1000).toInt()), version)
            StoveOtaViewModel.addLog("【热水器Compose】计时器${remaining}ms")
            delay(1000)
        }
    }
}
