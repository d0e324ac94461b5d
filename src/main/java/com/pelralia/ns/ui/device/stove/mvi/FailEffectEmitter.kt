package com.pelralia.ns.ui.device.stove.mvi

class FailEffectEmitter(private val viewModel: StoveViewModel) {

    suspend operator fun invoke(fail: StoveContract.Effect.Set.Fail) {
        // Must be called from a coroutine; the failure is passed to sEffect unchanged.
        viewModel.sEffect.emit(fail)
    }
}
