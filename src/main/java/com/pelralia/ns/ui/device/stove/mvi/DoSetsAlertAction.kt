package com.pelralia.ns.ui.device.stove.mvi

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class DoSetsAlertAction(private val viewModel: StoveViewModel) : () -> Unit {

    override fun invoke() {
        // Launching returns at once; the timeout effect is emitted later inside viewModelScope.
        viewModel.viewModelScope.launch {
            viewModel._alertTimeoutEffect.emit(Unit)
        }
    }
}
