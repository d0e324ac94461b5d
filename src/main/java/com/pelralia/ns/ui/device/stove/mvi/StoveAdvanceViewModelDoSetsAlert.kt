/*
 * Callable that launches a coroutine on viewModelScope to emit the alert-timeout effect, returning
 * without waiting for it.
 */
package com.pelralia.ns.ui.device.stove.mvi

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class StoveAdvanceViewModelDoSetsAlert(private val model: StoveAdvanceViewModel) : () -> Unit {

    override fun invoke() {
        model.viewModelScope.launch {
            model._alertTimeoutEffect.emit(Unit)
        }
    }

}
