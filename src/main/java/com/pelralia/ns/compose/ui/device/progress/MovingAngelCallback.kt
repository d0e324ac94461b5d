package com.pelralia.ns.compose.ui.device.progress

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

private class MovingAngelCallback(
    private val firstPosition: Offset,
    private val state: CircleProgressBarState,
    private val movingOffsetState: MutableState<Offset>
) : (Float, Boolean) -> Unit {
    /**
     * Resets the moving offset to the first touch position, then applies the angle. p2 is ignored.
     */
    override fun invoke(p1: Float, p2: Boolean) {
        setMovingOffset(movingOffsetState, firstPosition)
        state.setAngel(p1)
    }
}
