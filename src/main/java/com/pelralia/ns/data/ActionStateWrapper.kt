/*
 * Turns a suspend block into a flow of ActionState events: Start, then either Success with the
 * result or the toFail() failure, then Completed, after which the channel closes.
 */
package com.pelralia.ns.data

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.toFail
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.callbackFlow

class ActionStateWrapper<T> {
    private val _result = MutableSharedFlow<ActionState<T>>()
    val result: Flow<ActionState<T>> = _result
    private var stop = false

    companion object {
        fun <F> execute(block: suspend () -> F): Flow<ActionState<F>> = callbackFlow {
            try {
                trySendBlocking(ActionState.Start())
                val result = block.invoke()
                trySendBlocking(ActionState.Success(result))
            } catch (t: Throwable) {
                t.printStackTrace()
                trySendBlocking(t.toFail())
            } finally {
                // Completed is sent and the channel closed on both success and failure.
                trySendBlocking(ActionState.Completed)
                close()
            }

            // The channel is already closed here, so this returns at once without extra cleanup.
            awaitClose { }
        }
    }

    suspend fun stop(): suspend () -> Boolean = { false }
}
