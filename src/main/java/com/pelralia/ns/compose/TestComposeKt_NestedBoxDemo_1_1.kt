/*
 * Suspends until the next pointer event arrives, then prints the scope's current event.
 */
package com.pelralia.ns.compose

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

suspend fun AwaitPointerEventScope.nestedBoxDemo(){
    awaitPointerEvent()
    println("NestedBoxDemo ${currentEvent}")
}
