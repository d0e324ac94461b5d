/*
 * Enforces a five-minute upgrade deadline: watch launches a per-second countdown in the given
 * scope, then itself suspends for the full period before emitting a failure carrying v's value and
 * then a completion effect.
 */
package com.pelralia.ns.ui.device.stove.mvi

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

private class StoveOtaUpgradeTimeout(
    private val model: StoveOtaViewModel,
    private val v: Ref.ObjectRef<String>,
    private val index: Ref.LongRef
) {
    suspend fun watch(scope: CoroutineScope) {
        scope.launch {
            delay(1000)
            while (true) {
                index.element += 1000
                // With index starting at 0, the ticks emit 299000 down to 1000 ms remaining, and
                // the loop stops once index reaches 300000.
                if (300000 - index.element > 0) {
                    model.sEffect.emit(StoveOtaContract.Effect.CountDown(300000 - index.element))
                    StoveOtaViewModel.addLog("【热水器】计时器" + (300000 - index.element) + "ms")
                    delay(1000)
                } else {
                    break
                }
            }
        }

        // The calling coroutine waits here apart from the countdown, so the failure is emitted on
        // this fixed delay whatever value index started from.
        delay(300_000)
        StoveOtaViewModel.addLog("【热水器】StoveOtaViewModel::doUpgrade 升级超时")
        //超过5分钟没有收到升级结果
        model.sEffect.emit(
            StoveOtaContract.Effect.UpgradeEffect.Fail(
                v.element,
                "升级超时"
            )
        )
        model.sEffect.emit(StoveOtaContract.Effect.UpgradeEffect.Complete)
        model.sState.update {
            // Both casts require the current state to already be UpgradeState; otherwise they
            // throw ClassCastException.
            it as StoveOtaContract.State.UpgradeState
            model.sState.value as StoveOtaContract.State.UpgradeState
        }
    }
}
