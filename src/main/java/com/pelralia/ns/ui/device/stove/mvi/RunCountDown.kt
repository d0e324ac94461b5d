package com.pelralia.ns.ui.device.stove.mvi

import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

// Emits the remaining time of the 300 s upgrade window once per second.
internal suspend fun StoveOtaViewModel.runCountDown(index: Ref.LongRef) {
    delay(1000)
    while (true) {
        index.element += 1000
        // Each tick adds 1000 ms to index. Tick 299 emits 1000, and tick 300 returns without
        // emitting 0.
        if (300000 - index.element <= 0) return
        sEffect.emit(StoveOtaContract.Effect.CountDown(300000 - index.element))
        StoveOtaViewModel.addLog("【采暖炉】计时器${300000 - index.element}ms")
        delay(1000)
    }
}
