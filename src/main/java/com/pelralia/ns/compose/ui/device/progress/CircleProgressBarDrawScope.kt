package com.pelralia.ns.compose.ui.device.progress

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelralia.ns.compose.theme.app_textColor_333333

/**
 * Content drawing block of the circle progress bar.
 */
@OptIn(ExperimentalTextApi::class)
@Suppress("DrawScopeInDrawScope")
internal class CircleProgressBarDrawScope(
    private val backgroundColor: Color,
    private val backgroundRadius: Float,
    private val progressBarWidth: Float,
    private val thumbRadius: Float,
    private val progressBackgroundOffset: Float,
    private val startAngel: Float,
    private val maxAngel: Float,
    private val progressBarSizeSize: Size,
    private val style: Stroke,
    private val progressBarRadius: Float,
    private val innerPath: Path,
    private val outerPath: Path,
    private val bottomPath: Path,
    private val sizePx: Float,
    private val thumbXorRadius: Float,
    private val sweepAngel: Float,
    private val layoutPadding: Dp,
    private val enabled: State<Boolean>,
    private val textResult: TextLayoutResult,
    private val debug: State<Boolean>,
    private val foregroundColor: Color,
    private val textColor: Color,
    private val textMeasurer: TextMeasurer,
    private val leftText: State<() -> String>,
    private val rightText: State<() -> String>,
    private val cutDirection: State<CutDirection>,
    private val textCurrentPositionMeasurer: TextMeasurer,
    private val onThumbOffsetChanged: State<(Offset, Float) -> Unit>,
    private val debugStyle: Stroke,
    private val dashPathEffect: PathEffect,
    private val drawDebug: (ContentDrawScope, Offset, Size) -> Unit,
    private val movingOffset: MutableState<Offset>,
) : (ContentDrawScope) -> Unit {

    override fun invoke(receiver: ContentDrawScope) {
        receiver.apply {
            if (enabled.value) {
                val step = 1.dp
                (1..3).forEach { index ->
                    // 每次循环生成新的透明度
                    val color = Color.LightGray.copy(alpha = index * 0.1f)
                    drawCircle(
                        brush = Brush.radialGradient(
                            colorStops = arrayOf(
                                0.00f to color,
                                0.20f to color,
                            )
                        ),
                        radius = (backgroundRadius - 2.5f * progressBarWidth) + ((4 - index) * step).toPx(),
                    )
                }
            }
            // real background
            drawCircle(backgroundColor, radius = backgroundRadius - 2.5f * progressBarWidth)
            // progressBackgroundLeft circle
            val progressBackgroundLeft = thumbRadius + progressBackgroundOffset
            val progressBackgroundTopLeft = Offset(progressBackgroundLeft, progressBackgroundLeft)
            drawDebug(this, debug, DebugTextBlock(textResult))
            drawArc(
                color = CircleProgressBarDefaults.backgroundColor,
                startAngle = startAngel,
                sweepAngle = maxAngel,
                useCenter = false,
                topLeft = progressBackgroundTopLeft,
                size = progressBarSizeSize,
                style = style,
            )
            drawForeground(
                foregroundColor, this, startAngel, sweepAngel,
                progressBackgroundTopLeft, progressBarSizeSize, style,
                progressBarRadius, progressBarWidth, maxAngel,
                textColor, textMeasurer, enabled, leftText, rightText
            )
            val swapInnerRadius = progressBarRadius - thumbRadius
            val swapOuterRadius = progressBarRadius + thumbRadius
            D.e("swapInnerRadius :$swapInnerRadius ,swapOuterRadius:$swapOuterRadius ,thumbRadius:$thumbRadius")
            val outerStartOffset =
                center + angel2OffsetReal(swapOuterRadius, startAngel, 0f, "outerStartOffset")
            val outerEndOffset = center + angel2OffsetReal(
                swapOuterRadius, startAngel,
                maxAngel,
                "outerEndOffset"
            )
            val innerStartOffset =
                center + angel2OffsetReal(swapInnerRadius, startAngel, 0f, "innerStartOffset")
            val innerEndOffset = center + angel2OffsetReal(
                swapInnerRadius, startAngel,
                maxAngel,
                "innerEndOffset"
            )
            innerPath.reset()
            outerPath.reset()
            bottomPath.reset()
            innerPath.addOval(
                androidx.compose.ui.geometry.Rect(
                    center.x - 1 * swapInnerRadius / 4,
                    center.y - 1 * swapInnerRadius / 4,
                    center.x + 1 * swapInnerRadius / 4,
                    center.y + 1 * swapInnerRadius / 4
                )
            )
            outerPath.addOval(
                androidx.compose.ui.geometry.Rect(
                    center.x - 5 * swapOuterRadius / 4,
                    center.y - 5 * swapOuterRadius / 4,
                    center.x + 5 * swapOuterRadius / 4,
                    center.y + 5 * swapOuterRadius / 4
                )
            )
            val arcRect = androidx.compose.ui.geometry.Rect(
                center.x - swapOuterRadius,
                center.y - swapOuterRadius,
                center.x + swapOuterRadius,
                center.y + swapOuterRadius
            )
            bottomPath.addArc(
                arcRect,
                startAngel,
                -cutDirection.value.angel / 2
            )
            bottomPath.lineTo(center.x, center.y)
            bottomPath.close()
            val innerPathWithOuterPath = Path.combine(PathOperation.Xor, innerPath, outerPath)
            val arcPath =
                Path.combine(PathOperation.Difference, bottomPath, innerPathWithOuterPath)
            val xorPath = Path.combine(PathOperation.Xor, bottomPath, arcPath)
            val progressPath = Path.combine(PathOperation.Xor, innerPathWithOuterPath, xorPath)
            drawDebug(this, debug, DebugPathBlock(bottomPath, innerPathWithOuterPath))
            drawDebug(
                this, debug,
                DebugArcBlock(
                    innerEndOffset,
                    outerStartOffset,
                    innerStartOffset,
                    outerEndOffset
                )
            )

            val backgroundTop = sizePx / 2 - (backgroundRadius)

            // text position measure
            val lastTextDrawOffset = (angel2Offset(thumbXorRadius, startAngel, sweepAngel)?.let {
                Offset(it.x + thumbRadius, it.y + thumbRadius)
            } ?: angel2Offset(thumbXorRadius, startAngel, 0F)!!)
            drawDebug(this, debug, DebugPositionBlock(textCurrentPositionMeasurer, lastTextDrawOffset))

            var rotation = -1f
            onThumbOffsetChanged.value.invoke(
                Offset(
                    lastTextDrawOffset.x + layoutPadding.toPx(),
                    lastTextDrawOffset.y + layoutPadding.toPx()
                ),
                rotation
            )
            drawDebug(this, debug, DebugThumbBlock(thumbRadius, sizePx, debugStyle))
            drawDebug(
                this, debug,
                DebugMovingBlock(
                    innerStartOffset, outerStartOffset, dashPathEffect,
                    backgroundTop, sizePx, drawDebug, backgroundRadius,
                    thumbXorRadius, debugStyle, lastTextDrawOffset, thumbRadius, movingOffset
                )
            )
        }
    }

    companion object {
        private fun styleBorder(
            thumbRadius: Float,
            scope: ContentDrawScope,
            index: Int,
        ): DrawStyle {
            return Stroke(
                width = (thumbRadius + with(scope) {
                    (1.5.dp * (4 - index)).toPx()
                })
            )
        }

        private fun drawForeground(
            foregroundColor: Color,
            scope: ContentDrawScope,
            startAngel: Float,
            sweepAngel: Float,
            topLeft: Offset,
            size: Size,
            style: Stroke,
            progressBarRadius: Float,
            thumbRadius: Float,
            maxAngel: Float,
            textColor: Color,
            textMeasurer: TextMeasurer,
            enabled: State<Boolean>,
            leftText: State<() -> String>,
            rightText: State<() -> String>,
        ) {
            with(scope) {
                // draw circle progress bar shadow
                if (enabled.value) {
                    (1..3).forEach { index ->
                        // 每次循环生成新的透明度
                        val color = Color.LightGray.copy(alpha = index * 0.1f)
                        val brush = Brush.radialGradient(
                            colorStops = arrayOf(
                                0.00f to color,
                                0.10f to color,
                            )
                        )

                        val sizeStroke: DrawStyle = styleBorder(
                            thumbRadius,
                            scope,
                            4 - index
                        )
                        drawArc(
                            brush,
                            startAngel,
                            sweepAngel,
                            useCenter = false,
                            topLeft,
                            size,
                            style = sizeStroke
                        )
                    }
                }

                val brush = Brush.horizontalGradient(
                    listOf(
                        foregroundColor,
                        foregroundColor,
                        foregroundColor,
                    )
                )
                // foreground circle progress bar
                drawArc(
                    brush, startAngel, sweepAngel,
                    useCenter = false,
                    topLeft,
                    size,
                    style = style
                )
                val length = CircleProgressBarDefaults.sideBorderLength
                val sideBorderWidth = CircleProgressBarDefaults.sideBorderWidth.toPx()
                val swapInnerRadius = (progressBarRadius - thumbRadius / 2)
                val swapOuterRadius = swapInnerRadius + length.toPx()
                val startInnerEndOffset = scope.center + angel2OffsetReal(
                    swapInnerRadius, startAngel, 0f,
                    "startInnerEndOffset"
                )
                val startOuterEndOffset = scope.center + angel2OffsetReal(
                    swapOuterRadius, startAngel, 0f,
                    "startOuterEndOffset"
                )
                val endInnerEndOffset = scope.center + angel2OffsetReal(
                    swapInnerRadius, startAngel,
                    maxAngel,
                    "endInnerEndOffset"
                )
                val endOuterEndOffset = scope.center + angel2OffsetReal(
                    swapOuterRadius, startAngel,
                    maxAngel,
                    "endOuterEndOffset"
                )
                drawLine(
                    app_textColor_333333,
                    startInnerEndOffset,
                    startOuterEndOffset,
                    strokeWidth = sideBorderWidth
                )
                drawLine(
                    app_textColor_333333,
                    endInnerEndOffset,
                    endOuterEndOffset,
                    strokeWidth = sideBorderWidth
                )

                val textStyle = TextStyle(
                    color = textColor,
                    fontSize = 17.sp
                )
                val offset = Offset(24.dp.toPx(), 2.dp.toPx())
                val leftTextLayoutResult = textMeasurer.measure(leftText.value(), textStyle)
                val rightTextLayoutResult = textMeasurer.measure(rightText.value(), textStyle)
                drawText(
                    leftTextLayoutResult, textColor,
                    Offset(
                        startOuterEndOffset.x - (leftTextLayoutResult.size.width + offset.x),
                        startOuterEndOffset.y - (leftTextLayoutResult.size.height - offset.y)
                    )
                )
                drawText(
                    rightTextLayoutResult, textColor,
                    Offset(
                        endOuterEndOffset.x + offset.x,
                        endOuterEndOffset.y - (rightTextLayoutResult.size.height - offset.y)
                    )
                )
            }
        }

    }

}
