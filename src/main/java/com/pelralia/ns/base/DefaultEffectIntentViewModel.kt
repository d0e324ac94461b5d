/*
 * Adds a one-shot effect stream to an intent view model: subclasses post through effect(), and
 * observers read the read-only flow.
 */
package com.pelralia.ns.base

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

abstract class DefaultEffectIntentViewModel<INTENT : IntentViewModel.IIntent, EFFECT : IntentViewModel.IEffect> :
    IntentViewModel<INTENT>() {

    /**
     * With no replay or buffer, an effect emitted while nothing collects is lost.
     */
    private val _effect: MutableSharedFlow<EFFECT> = MutableSharedFlow()

    val effect: SharedFlow<EFFECT> = _effect.asSharedFlow()

    protected fun effect(effect: EFFECT) {
        // Launching keeps callers from suspending while emit waits on collectors.
        viewModelScope.launch {
            _effect.emit(effect)
        }
    }
}
