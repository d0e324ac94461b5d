/*
 * Callback that emits Unit on the view model's alert-timeout effect from a coroutine in its
 * viewModelScope.
 */
package com.pelralia.ns.ui.device.stove.mvi

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

private class EmitAlertTimeoutAction(private val model: StoveAdvanceViewModel) : Function0<Unit> {
    override fun invoke() {
        model.viewModelScope.launch {
            model._alertTimeoutEffect.emit(Unit)
        }
    }
}
