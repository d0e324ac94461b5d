/*
 * Routes intents from sendIntent through a channel to one collector, started at construction on
 * the given scope, which runs handleIntent for each intent in turn.
 */
package com.pelralia.ns.base

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch

/**
 * intent处理
 *
 * // TODO 多个流如何处理
 */
abstract class AbsIntentViewModel<INTENT : IntentViewModel.IIntent>(
    val coroutineScope: CoroutineScope
) {
    /**
     * Conflated, so an intent not yet taken by the collector is replaced by a newer one.
     */
    private val _intent = Channel<INTENT>(Channel.CONFLATED)

    init {
        coroutineScope.launch {
            _intent.consumeAsFlow().collect {
                handleIntent(it)
            }
        }
    }

    fun sendIntent(intent: INTENT) {
        coroutineScope.launch {
            _intent.send(intent)
        }
    }

    abstract suspend fun handleIntent(intent: INTENT)
}
