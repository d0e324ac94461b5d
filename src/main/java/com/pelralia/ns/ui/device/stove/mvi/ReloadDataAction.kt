package com.pelralia.ns.ui.device.stove.mvi

/**
 * Callback that reruns the model's data load on every invocation.
 */
private class ReloadDataAction(private val model: StoveAdvanceViewModel) : Function0<Unit> {
    override fun invoke() {
        model.doLoadData()
    }
}
