/*
 * Counts down from a given number of seconds, sending each remaining value as a progress state,
 * while stop() can end the count from another thread through the shared lock.
 */
package com.pelralia.ns.data.usecase.mine

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.data.usecase.core.ActionStateUseCase
import com.pelralia.ns.data.usecase.core.safeSend
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay

class CountDownUseCase : ActionStateUseCase<Int, Unit>() {

    @Volatile
    private var total = 0

    override suspend fun ProducerScope<ActionState<Unit>>.execute(parameters: Int) {
        total = parameters
        // Emits the remaining seconds once per second until zero, stopped or the channel closes
        while (total > 0 && !isClosedForSend) {
            // Decrement under the same lock as stop(). If stop() ran after the loop check, this
            // yields -1. Starting from 3, it emits 2, 1 and 0.
            val remaining = synchronized(this@CountDownUseCase) { if (total > 0) --total else -1 }
            if (remaining < 0) break
            safeSend(ActionState.Progress(remaining))
            delay(1000L)
        }
    }

    fun stop() {
        synchronized(this) { total = 0 }
    }

}
