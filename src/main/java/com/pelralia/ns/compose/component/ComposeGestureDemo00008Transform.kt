/*
 * Applies one transform step to shared state: zoom multiplies the scale, rotation adds to the
 * angle and pan adds to the offset, while the first offset is unused.
 */
package com.pelralia.ns.compose.component

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class ComposeGestureDemo00008Transform(
    private val scale: MutableState<Float>,
    private val rotation: MutableState<Float>,
    private val offset: MutableState<Offset>
) : (Offset, Offset, Float, Float) -> Unit {

    override fun invoke(p1: Offset, p2: Offset, p3: Float, p4: Float) {
        // Zoom factors compound, so 2 followed by 0.5 brings the scale back to its start.
        scale.value *= p3
        rotation.value += p4
        offset.value += p2
    }
}
