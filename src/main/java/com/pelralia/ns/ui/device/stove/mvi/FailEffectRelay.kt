package com.pelralia.ns.ui.device.stove.mvi

class FailEffectRelay(private val viewModel: StoveViewModel) {

    suspend operator fun invoke(fail: StoveContract.Effect.Set.Fail) {
        // Forwards exactly like FailEffectEmitter: the failure reaches sEffect unchanged.
        viewModel.sEffect.emit(fail)
    }
}
