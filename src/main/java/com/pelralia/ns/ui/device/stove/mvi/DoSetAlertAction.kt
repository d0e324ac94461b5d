package com.pelralia.ns.ui.device.stove.mvi

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class DoSetAlertAction(private val viewModel: StoveViewModel) : () -> Unit {

    override fun invoke() {
        // emit suspends, so it runs in viewModelScope and is cancelled with the view model.
        viewModel.viewModelScope.launch {
            viewModel._alertTimeoutEffect.emit(Unit)
        }
    }
}
