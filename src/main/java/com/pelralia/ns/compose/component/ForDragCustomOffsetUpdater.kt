/*
 * Adds each pointer change's movement to a shared Offset state when this object is invoked as a
 * function.
 */
package com.pelralia.ns.compose.component

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.positionChange

internal class ForDragCustomOffsetUpdater(private val offsetDelegate: MutableState<Offset>) :
    (PointerInputChange) -> Unit {
    override operator fun invoke(it: PointerInputChange) {
        // Example: (10,5) plus a (3,-2) move gives (13,3).
        offsetDelegate.value = offsetDelegate.value + it.positionChange()
    }
}
