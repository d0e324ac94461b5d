/*
 * Passes intents from sendIntent through a conflated channel to one viewModelScope collector,
 * which finishes handleIntent before taking the next.
 */
package com.pelralia.ns.base

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow

abstract class IntentViewModel<INTENT : IntentViewModel.IIntent> : BaseViewModel() {
    /**
     * Conflated: an intent the collector has not yet taken is replaced by a newer one, so rapid
     * sends may drop intents.
     */
    private val _intent = Channel<INTENT>(Channel.CONFLATED)

    init {
        viewModelScope.launch {
            _intent.consumeAsFlow()
                .collect { intent ->
                    handleIntent(intent)
                }
        }
    }

    fun sendIntent(intent: INTENT) {
        viewModelScope.launch {
            _intent.send(intent)
        }
    }

    /**
     * 消费Intent
     */
    abstract suspend fun handleIntent(intent: INTENT)

    interface IIntent

    interface IState

    interface IEffect
}
