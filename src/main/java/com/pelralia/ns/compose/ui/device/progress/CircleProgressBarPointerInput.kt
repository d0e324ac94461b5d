package com.pelralia.ns.compose.ui.device.progress

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitTouchSlopOrCancellation
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChangeConsumed
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.unit.center
import kotlin.math.roundToInt
import kotlinx.coroutines.runBlocking

suspend fun PointerInputScope.circleProgressBarPointerInput(
    enabled: State<Boolean>,
    onStatusChanged: (ProgressStatus) -> Unit,
    maxAngel: Float,
    onProgressChanged: (Float, Boolean) -> Unit,
    state: CircleProgressBarState,
    outerPath: Path,
    innerPath: Path,
    bottomPath: Path,
    onPreChanged: State<suspend (Float) -> Boolean>,
    progress: State<Float>,
    cutAngel: State<CutAngel>,
    cutDirection: State<CutDirection>,
    max: State<Float>,
    lastAngel: State<Float>,
    movingOffset: MutableState<Offset>
) {
    D.e("[pointerInput] start! enabled = ${enabled.value}")
    // enabled is read once, when this block starts; if it is false, no gestures are handled until
    // the block is started again.
    if (!enabled.value) {
        return
    }
    VelocityTracker()
    awaitEachGesture {
        D.i("[pointerInput] -----------------------")
        // requireUnconsumed = false lets a down already consumed by another handler still start a
        // gesture here.
        val down = awaitFirstDown(requireUnconsumed = false)
        val downPosition = down.position
        if (!(checkInPath(outerPath, innerPath, bottomPath, downPosition))) {
            D.e("[pointerInput] not in path ${downPosition}.")
            return@awaitEachGesture
        }
        // The gesture is dropped before any status change when onPreChanged rejects the current
        // progress.
        val canMoving = runBlocking { onPreChanged.value(progress.value) }
        if (!canMoving) {
            D.e("[pointerInput] do not moving!")
            return@awaitEachGesture
        }

        D.e("[pointerInput] down")

        onStatusChanged(ProgressStatus.Down)
        val center = size.center
        // The first touch already moves the progress to the touched angle, rounded to whole
        // degrees around the layout center.
        onProgressChangedInternal(
            true,
            curAngelIn = offset2Degree(downPosition, Offset(center.x.toFloat(), center.y.toFloat())).roundToInt(),
            cutAngelIn = cutAngel.value,
            cutDirectionIn = cutDirection.value,
            max = maxAngel,
            ringTemp = max.value,
            oldAngelIn = lastAngel.value,
            onProgressChanged = onProgressChanged,
            changeMovingOffset = { _, _ ->
                movingOffset.value = downPosition
            }
        )
        var currentPressPosition = Offset.Zero
        // A null result (pointer lifted or cancelled before slop) breaks out, so a tap still
        // reaches drag, which then ends at once, and the snap and End steps.
        do {
            val event: PointerInputChange =
                awaitTouchSlopOrCancellation(down.id) {
                        change: PointerInputChange,
                        overSlop: Offset
                    ->
                    currentPressPosition += overSlop
                    change.consume()
                } ?: break
        } while (!event.positionChangeConsumed())
        onStatusChanged(ProgressStatus.Move)
        val dragResult =
            drag(down.id) {
                D.i("[pointerInput] drag ${it.position}")
                val dragCenter = size.center
                val curAngel = offset2Degree(it.position, Offset(dragCenter.x.toFloat(), dragCenter.y.toFloat()))
                val curAngelFixed = curAngel.roundToInt()
                val movOffset = movingOffset.value
                // Points outside the ring are skipped and left unconsumed, but the drag keeps
                // going.
                if (!checkInPath(outerPath, innerPath, bottomPath, it.position)) {
                    D.e("[pointerInput] can not move. $curAngel, $movOffset")
                    return@drag
                }
                val dragPosition = it.position
                onProgressChangedInternal(
                    false,
                    curAngelFixed,
                    cutAngel.value,
                    cutDirection.value,
                    maxAngel,
                    max.value,
                    lastAngel.value,
                    onProgressChanged,
                    { _, _ ->
                        movingOffset.value = dragPosition
                    }
                )
                it.consume()
            }
        D.i("[pointerInput] drag end $dragResult")
        // snap the last angle to the step angle and keep it within 0..maxAngel
        val todoFixAngel = lastAngel.value
        val perAngel = state.calculatePerAngel()
        // For example, perAngel 3 and lastAngel 10: 10 / 3 rounds to 3, giving 9.
        val fixedAngel = (todoFixAngel / perAngel).roundToInt() * perAngel
        val checkedAngel = if (fixedAngel > maxAngel) maxAngel else if (fixedAngel < 0f) 0f else fixedAngel
        state.angel = checkedAngel
        D.i(
            "[pointerInput] drag end [todoFixAngel:${todoFixAngel}] [fixedAngel:${fixedAngel}] [checkedAngel:${checkedAngel}]"
        )

        onStatusChanged(ProgressStatus.End)

        // Runs once per accepted gesture, after End and after the snapped angle is stored.
        state.onTemperatureUPAction(state.progress)
    }
    D.e("[pointerInput] code ending .............")
}

/**
 * Uses bounding rectangles, not path shapes: a point counts when it is inside the outer bounds and
 * outside the inner bounds.
 */
private fun checkInPath(
    outerPath: Path,
    innerPath: Path,
    bottomPath: Path,
    position: Offset
): Boolean {
    val inOuter = outerPath.bounds.contains(position)
    val inInner = innerPath.bounds.contains(position)
    // the bottom path is evaluated but does not take part in the result
    bottomPath.bounds.contains(position)
    return inOuter && !inInner
}
