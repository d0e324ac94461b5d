package com.pelralia.ns.ui.device.stove.mvi

/**
 * Callback that reloads data by delegating to the model's doLoadData.
 */
class StoveAdvanceViewModelDoSetsReload(private val model: StoveAdvanceViewModel) : () -> Unit {

    override fun invoke() = model.doLoadData()

}
