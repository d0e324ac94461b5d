/*
 * Drag callback that adds each drag delta to separate x and y offset states.
 */
package com.pelralia.ns.compose.component

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

class ComposeGestureDemo00005Drag(
    private val offsetX: MutableState<Float>,
    private val offsetY: MutableState<Float>
) : (PointerInputChange, Offset) -> Unit {

    override fun invoke(change: PointerInputChange, offset: Offset) {
        // Marks the change as consumed, so handlers that check consumption skip it.
        change.consume()
        // Deltas accumulate: moves of (3, 0) then (2, -1) shift the offsets by 5 and -1.
        offsetX.value += offset.x
        offsetY.value += offset.y
    }
}
