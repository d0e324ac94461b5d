package com.pelralia.ns.ui.device.stove.mvi

class DoSetsLoadDataAction(private val viewModel: StoveViewModel) : () -> Unit {

    override fun invoke() {
        // doLoadData runs synchronously on the caller's thread; nothing here catches its errors.
        viewModel.doLoadData()
    }
}
