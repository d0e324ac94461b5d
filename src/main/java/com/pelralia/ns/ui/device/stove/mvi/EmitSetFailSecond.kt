/*
 * Emits the given Set.Fail effect into sEffect, like emitSetFailFirst.
 */
package com.pelralia.ns.ui.device.stove.mvi

suspend fun StoveAdvanceViewModel.emitSetFailSecond(fail: StoveContract.Effect.Set.Fail) {
    sEffect.emit(fail)
}
