/*
 * Handles drag events by recording each pointer position. Only when the position passes the path
 * check against the outer, inner and bottom paths is it turned into a whole-number angle around
 * the gesture area's centre, which feeds the shared progress update. Cut angle, cut direction, max
 * and last angle are read from their state holders on each event, so every move uses their current
 * values.
 */
package com.pelralia.ns.compose.ui.device.progress

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.center
import kotlin.math.roundToInt

private class PointerDragHandler(
    private val gestureScope: AwaitPointerEventScope,
    private val maxAngel: Float,
    private val onProgressChanged: (Float, Boolean) -> Unit,
    private val movingOffsetState: MutableState<Offset>,
    private val outerPath: androidx.compose.ui.graphics.Path,
    private val innerPath: androidx.compose.ui.graphics.Path,
    private val bottomPath: androidx.compose.ui.graphics.Path,
    private val cutAngelState: State<CutAngel>,
    private val cutDirectionState: State<CutDirection>,
    private val maxState: State<Float>,
    private val lastAngelState: State<Float?>,
    private val state: CircleProgressBarState
) : (PointerInputChange) -> Unit {
    override fun invoke(p1: PointerInputChange) {
        val position = p1.position
        D.i("[pointerInput] drag changed ${position} ${p1.type}")
        // Stored before the path check, so the offset follows the pointer even for positions that
        // are then rejected.
        setMovingOffset(movingOffsetState, position)
        if (checkInPath(outerPath, innerPath, bottomPath, position)) {
            val center = gestureScope.size.center
            // The integer centre is converted to float so it shares units with the pointer
            // position.
            val degree = offset2Degree(position, Offset(center.x.toFloat(), center.y.toFloat()))
            // Rounds to the nearest Int, e.g. 89.6 becomes 90 and 89.4 becomes 89.
            val angel = degree.roundToInt()
            onProgressChangedInternal(
                isDecreased = false,
                propagatedAngel = angel,
                cutAngel = cutAngelOf(cutAngelState),
                cutDirection = cutDirectionOf(cutDirectionState),
                maxAngel = maxAngel,
                max = maxValue(maxState),
                lastAngel = lastAngelOf(lastAngelState),
                onProgressChanged = onProgressChanged,
                onAngelChanged = { angel, _ ->
                    D.i("[pointerInput] onAngelChanged $angel - - - -")
                    state.setAngel(angel)
                }
            )
        } else {
            D.e("[pointerInput] drag not in path ${movingOffsetOf(movingOffsetState)}.")
        }
    }
}
