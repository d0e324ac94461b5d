/*
 * A drag handler that adds each drag delta to a shared offset state and ignores the pointer
 * change.
 */
package com.pelralia.ns.compose

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

class TestComposeKt_DragGestureDemo_1_2_1_4(private val offset: MutableState<Offset>) :
    (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        // Adding rather than assigning keeps a running total; from zero, deltas (3,4) then (1,1)
        // give (4,5).
        offset.value += dragAmount
    }
}
