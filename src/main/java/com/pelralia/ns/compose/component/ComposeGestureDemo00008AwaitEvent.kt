/*
 * Suspending callback that prints the type of the scope's current pointer event to standard
 * output, without waiting for a new event.
 */
package com.pelralia.ns.compose.component

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

class ComposeGestureDemo00008AwaitEvent : suspend (AwaitPointerEventScope) -> Unit {

    override suspend fun invoke(awaitPointerEventScope: AwaitPointerEventScope) {
        println("awaitPointerEventScope ${awaitPointerEventScope.currentEvent.type}")
    }
}
