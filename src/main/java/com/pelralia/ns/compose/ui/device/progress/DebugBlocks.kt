/*
 * Debug drawings for the circular progress bar's draw scope. Each class keeps the geometry it was
 * built with (offsets, paths, radii, strokes, a measured text or a text measurer) and draws it
 * when invoked with a ContentDrawScope. Drawing computes nothing new, with two exceptions:
 * DebugPositionBlock measures its text, and DebugMovingBlock reads its MutableState.
 */
package com.pelralia.ns.compose.ui.device.progress

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.PointMode
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.dp
import com.pelralia.ns.compose.theme.app_red

// Debug overlays of CircleProgressBarDrawScope (drawn only while the state's debug flag is on),
// the same drawings as the drawDebug blocks of ProgressBarScopeV2.

/** The angle text, at the top-left corner. */
internal class DebugTextBlock(private val textResult: TextLayoutResult) : (ContentDrawScope) -> Unit {
    override fun invoke(receiver: ContentDrawScope) {
        // apply makes the scope the receiver, so the draw calls and dp.toPx use that scope's
        // canvas and density.
        receiver.apply {
            // The text is laid out already; it is only placed 4dp in from the left and top edges.
            drawText(textResult, topLeft = Offset(4.dp.toPx(), 4.dp.toPx()))
        }
    }
}

/** The touch paths, half transparent. */
internal class DebugPathBlock(
    private val bottomPath: Path,
    private val ringPath: Path
) : (ContentDrawScope) -> Unit {
    override fun invoke(receiver: ContentDrawScope) {
        receiver.apply {
            // Both paths are drawn at half alpha, so where they overlap the green and the yellow
            // both stay visible.
            drawPath(bottomPath, Color.Green, alpha = 0.5F)
            drawPath(ringPath, Color.Yellow, alpha = 0.5F)
        }
    }
}

/** The four end points of the touch band. */
internal class DebugArcBlock(
    private val innerEndOffset: Offset,
    private val outerStartOffset: Offset,
    private val innerStartOffset: Offset,
    private val outerEndOffset: Offset
) : (ContentDrawScope) -> Unit {
    override fun invoke(receiver: ContentDrawScope) {
        receiver.apply {
            // The four band end points as black 12dp points, whatever the current thumb position
            // is.
            drawPoints(
                listOf(
                    innerEndOffset,
                    outerStartOffset,
                    innerStartOffset,
                    outerEndOffset
                ), color = Color.Black, pointMode = PointMode.Points, strokeWidth = 12.dp
                    .toPx()
            )
        }
    }
}

/** The thumb position as text, drawn at that position. */
internal class DebugPositionBlock(
    private val textCurrentPositionMeasurer: TextMeasurer,
    private val thumbCurrentPosition: Offset
) : (ContentDrawScope) -> Unit {
    override fun invoke(receiver: ContentDrawScope) {
        receiver.apply {
            // Measured on each draw from the pixel coordinates, e.g. a thumb at (120.5, 30.0)
            // gives "[120.5 , 30.0]".
            val textCurrentPositionResult = textCurrentPositionMeasurer.measure(
                text = AnnotatedString("[${thumbCurrentPosition.x} , ${thumbCurrentPosition.y}]"),
            )
            // The text's top-left corner sits on the thumb position, so the label runs right and
            // down from it.
            drawText(textCurrentPositionResult, topLeft = thumbCurrentPosition)
        }
    }
}

/** The thumb outline at the top of the ring. */
internal class DebugThumbBlock(
    private val thumbRadius: Float,
    private val sizePx: Float,
    private val debugStyle: Stroke
) : (ContentDrawScope) -> Unit {
    override fun invoke(receiver: ContentDrawScope) {
        receiver.apply {
            // Centre (sizePx / 2, thumbRadius) puts the circle horizontally centred and touching
            // the top edge, e.g. sizePx 300 and thumbRadius 20 give centre (150, 20), spanning y 0
            // to 40.
            drawCircle(Color.Black, thumbRadius, Offset(sizePx / 2, thumbRadius), style = debugStyle)
            // 1.5f * (thumbRadius / 3) is half the thumb radius, e.g. 20 gives 10, so this ring
            // marks the thumb's inner half.
            drawCircle(Color.Red, 1.5f * (thumbRadius / 3), Offset(sizePx / 2, thumbRadius), style = debugStyle)
        }
    }
}

/** Guide lines, the background bounds and the last touch position. */
internal class DebugMovingBlock(
    private val innerStartOffset: Offset,
    private val outerStartOffset: Offset,
    private val dashPathEffect: PathEffect,
    private val backgroundPadding: Float,
    private val sizePx: Float,
    private val drawDebug: (ContentDrawScope, Offset, Size) -> Unit,
    private val backgroundRadius: Float,
    private val thumbXorRadius: Float,
    private val debugStyle: Stroke,
    private val thumbCurrentPosition: Offset,
    private val thumbRadius: Float,
    private val movingOffset: MutableState<Offset>
) : (ContentDrawScope) -> Unit {
    override fun invoke(receiver: ContentDrawScope) {
        receiver.apply {
            // A dashed red 4dp line from the inner start point to the outer start point marks
            // where the touch band begins.
            drawLine(
                app_red,
                start = innerStartOffset,
                end = outerStartOffset,
                strokeWidth = 4.dp.toPx(),
                pathEffect = dashPathEffect
            )
            // two diagonals plus the horizontal and vertical centre lines
            listOf(
                Offset(backgroundPadding, backgroundPadding) to Offset(sizePx - backgroundPadding, sizePx - backgroundPadding),
                Offset(sizePx - backgroundPadding, backgroundPadding) to Offset(backgroundPadding, sizePx - backgroundPadding),
                Offset(backgroundPadding, sizePx / 2) to Offset(sizePx - backgroundPadding, sizePx / 2),
                Offset(sizePx / 2, backgroundPadding) to Offset(sizePx / 2, sizePx - backgroundPadding),
            ).forEach {
                // Each line is inset by backgroundPadding on both ends, e.g. sizePx 300 and
                // padding 10 give a diagonal from (10, 10) to (290, 290).
                drawLine(Color.Black, it.first, it.second, strokeWidth = 1.dp.toPx(), pathEffect = dashPathEffect)
            }
            // The callback gets this scope, with a top-left at the padding and a square of side
            // twice backgroundRadius.
            drawDebug(this, Offset(backgroundPadding, backgroundPadding), Size(backgroundRadius * 2, backgroundRadius * 2))
            // With no centre passed, drawCircle uses the scope's centre, so this circle is centred
            // on the ring.
            drawCircle(Color.Black, thumbXorRadius, style = debugStyle)
            // A filled 2dp dot marks that centre.
            drawCircle(Color.Black, 2.dp.toPx())
            // These three green dashed lines join the thumb to the centre and drop it straight
            // onto the horizontal and vertical centre lines.
            drawLine(Color.Green, thumbCurrentPosition, end = this.center, strokeWidth = 1.dp.toPx(), pathEffect = dashPathEffect)
            drawLine(Color.Green, thumbCurrentPosition, end = Offset(thumbCurrentPosition.x, sizePx / 2), strokeWidth = 1.dp.toPx(), pathEffect = dashPathEffect)
            drawLine(Color.Green, thumbCurrentPosition, end = Offset(sizePx / 2, thumbCurrentPosition.y), strokeWidth = 1.dp.toPx(), pathEffect = dashPathEffect)
            // movingOffset.value is read when the block runs, so the circle of twice the thumb
            // radius is at the latest stored touch position.
            drawCircle(Color.Red, thumbRadius * 2f, movingOffset.value, style = debugStyle)
        }
    }
}
