/*
 * Suspending job that keeps replacing a shared scale with random values for as long as its
 * coroutine runs.
 */
package com.pelralia.ns.compose.component

import androidx.compose.runtime.MutableState
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class ComposeGestureDemo00004ScaleJob(private val scale: MutableState<Float>) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // The loop only ends when the coroutine is cancelled, which delay notices.
        while (true) {
            delay(100)
            // nextFloat gives values in [0, 1), so the scale never reaches one.
            scale.value = Random.nextFloat()
        }
    }
}
