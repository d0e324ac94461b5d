/*
 * Consumes the position change of each pointer change it receives and writes the given offset into
 * the shared reference, so code holding that reference can read it afterward.
 */
package com.pelralia.ns.compose.ui.device.progress

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.consumePositionChange
import kotlin.jvm.internal.Ref

private class PositionChangeConsumer(
    private val overSlp: Ref.ObjectRef<Offset>,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(p1: PointerInputChange, p2: Offset) {
        p1.consumePositionChange()
        overSlp.element = p2
    }
}
