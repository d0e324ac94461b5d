package com.pelralia.ns.compose.ui.device.progress

import androidx.compose.foundation.layout.LayoutScopeMarker
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.PointMode
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import com.pelralia.ns.compose.theme.app_red

@LayoutScopeMarker
private object ProgressBarScopeV2 {

    @OptIn(ExperimentalTextApi::class)
    fun Modifier.circleProgressBar(state: CircleProgressBarState): Modifier = composed {

        // Runs once, when the modifier first enters composition.
        LaunchedEffect(Unit) {
            println("circleProgressBar")
        }
        var movingOffset by remember {
            mutableStateOf(Offset.Zero)
        }
        val measurer = rememberTextMeasurer()
        // This is measured during composition, so the label shows movingOffset as of the last
        // recomposition.
        val textResult = measurer.measure(
            text = AnnotatedString("${movingOffset.x},${movingOffset.y}"),
        )

        composed {

            val backgroundWidth = 1.dp
            val density = LocalDensity.current
            // Keyed on density, so the effect is rebuilt only when the screen density changes.
            val dashPathEffect = remember(backgroundWidth, density) {
                with(density) {
                    // Dash intervals are on 1dp, off 2dp, on 1dp, off 4dp, with a 4dp phase. At
                    // density 2 this gives [2, 4, 2, 8] with a phase of 8.
                    PathEffect.dashPathEffect(floatArrayOf(backgroundWidth.toPx(), backgroundWidth.toPx() * 2, backgroundWidth.toPx(), 4.dp.toPx()), 4.dp.toPx())
                }
            }

            val textCurrentPositionMeasurer = rememberTextMeasurer()

            drawWithContent {

                val debugStyle = Stroke(2f, pathEffect = dashPathEffect)

                // Outlines the given area with the dashed debug stroke
                fun ContentDrawScope.drawDebug(topLeft: Offset, size: Size) {
                    this.drawRect(Color.Black, topLeft = topLeft, size = size, style = debugStyle)
                }


                // Height is taken to equal width. Every circle, rect and offset below is built
                // from the width alone.
                val sizePx = size.width

                val progressWidth = 8.dp
                val progressPadding = 6.dp

                val xorWidth = 3.dp
                val backgroundPadding = 3.dp.toPx()

                val thumbRadius = 10.dp.toPx()


                // At density 1 with a 300px width: (300 - 16 - 12) / 2 = 136px.
                val progressRadius = (sizePx - 2 * progressWidth.toPx() - 2 * progressPadding.toPx()) / 2
                // At density 1 with a 300px width: (300 - 6) / 2 = 147px.
                val backgroundRadius = (sizePx - 2 * backgroundPadding) / 2
                // At density 1 with a 300px width: 136 - 8 / 2 = 132px.
                val thumbXorRadius = progressRadius - progressWidth.toPx() / 2

                val sweepAngle = 180f

                val innerStartOffset =
                    Offset(progressWidth.toPx() + progressPadding.toPx(), sizePx / 2)
                // This sits on the right edge, inset by xorWidth + backgroundPadding. With a 300px
                // width it is (294, 150).
                val outerStartOffset = Offset(-xorWidth.toPx() - backgroundPadding, sizePx / 2) + Offset(sizePx, 0f)
                // Unlike the other three markers, this is placed near the top-right corner rather
                // than on the middle line. With a 300px width it is (286, 14).
                val innerEndOffset = Offset(
                    -(progressWidth.toPx() + progressPadding.toPx()),
                    (progressWidth.toPx() + progressPadding.toPx())
                ) + Offset(
                    sizePx, 0F
                )
                val outerEndOffset = Offset(xorWidth.toPx() + backgroundPadding, sizePx / 2)

                // The y equals thumbRadius, so a thumb centred here touches the top edge.
                val thumbCurrentPosition = Offset(sizePx / 2, thumbRadius)

                val bottomPath = Path().apply {
                    moveTo(0f, 0f)
                    lineTo(0f, 0f)
                    // Compose measures angles clockwise from 3 o'clock, so starting at 180° and
                    // sweeping +180° traces the upper half from the left edge over the top to the
                    // right edge.
                    arcTo(
                        Rect(0f, 0f, sizePx, sizePx),
                        180f,
                        sweepAngle,
                        false
                    )
                    lineTo(0f, 0f)
                    lineTo(0f, 0f)
                    // The inner arc is inset by progressWidth + progressPadding on every side and
                    // runs backwards with a negative sweep, so close() joins the two arcs into one
                    // half ring.
                    arcTo(
                        Rect(
                            (progressWidth.toPx() + progressPadding.toPx()),
                            (progressWidth.toPx() + progressPadding.toPx()),
                            sizePx - (progressWidth.toPx() + progressPadding.toPx()),
                            sizePx - (progressWidth.toPx() + progressPadding.toPx())
                        ),
                        180f + sweepAngle,
                        -sweepAngle,
                        false
                    )
                    close()
                }

                val yellowPath = Path().apply {
                    moveTo(0f, 0f)
                    lineTo(0f, 0f)
                    // state.current is used directly as a sweep in degrees: 90 fills to the top
                    // and 180 fills the whole half ring. Larger values run past the green band.
                    arcTo(
                        Rect(0f, 0f, sizePx, sizePx),
                        180f,
                        state.current,
                        false
                    )
                    lineTo(0f, 0f)
                    lineTo(0f, 0f)
                    arcTo(
                        Rect(
                            (progressWidth.toPx() + progressPadding.toPx()),
                            (progressWidth.toPx() + progressPadding.toPx()),
                            sizePx - (progressWidth.toPx() + progressPadding.toPx()),
                            sizePx - (progressWidth.toPx() + progressPadding.toPx())
                        ),
                        180f + state.current,
                        -state.current,
                        false
                    )
                    close()
                }

                // Content is drawn first so that every debug overlay lands on top of it.
                drawContent()

                drawDebug {
                    drawText(textResult, topLeft = Offset(4.dp.toPx(), 4.dp.toPx()))
                }

                drawDebug {
                    drawPath(bottomPath, Color.Green, alpha = 0.5F)
                    drawPath(yellowPath, Color.Yellow, alpha = 0.5F)
                }

                drawDebug {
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

                drawDebug {
                    // Measured on every draw pass, because the position is only known inside the
                    // draw block.
                    val textCurrentPositionResult = textCurrentPositionMeasurer.measure(
                        text = AnnotatedString("[${thumbCurrentPosition.x} , ${thumbCurrentPosition.y}]"),
                    )

                    drawText(textCurrentPositionResult, topLeft = thumbCurrentPosition)
                }

                drawDebug {
                    drawCircle(Color.Black, thumbRadius, Offset(sizePx / 2, thumbRadius), style = debugStyle)
                    // 1.5 * (r / 3) is r / 2, which is 5dp for the 10dp thumb.
                    drawCircle(Color.Red, 1.5f * (thumbRadius / 3), Offset(sizePx / 2, thumbRadius), style = debugStyle)
                }

                drawDebug {
                    drawLine(
                        app_red,
                        start = innerStartOffset,
                        end = outerStartOffset,
                        strokeWidth = 4.dp.toPx(),
                        pathEffect = dashPathEffect
                    )

                    // These are two diagonals plus the horizontal and vertical centre lines, each
                    // inset by backgroundPadding.
                    var e = listOf<Pair<Offset, Offset>>(
                        Offset(
                            backgroundPadding,
                            backgroundPadding
                        ) to Offset(
                            sizePx - backgroundPadding,
                            sizePx - backgroundPadding
                        ),
                        Offset(
                            sizePx - backgroundPadding,
                            backgroundPadding
                        ) to Offset(
                            backgroundPadding,
                            sizePx - backgroundPadding
                        ),
                        Offset(
                            backgroundPadding,
                            sizePx / 2
                        ) to Offset(
                            sizePx - backgroundPadding,
                            sizePx / 2
                        ),
                        Offset(
                            sizePx / 2,
                            backgroundPadding
                        ) to Offset(
                            sizePx / 2,
                            sizePx - backgroundPadding
                        ),
                    )

                    e.forEach {
                        drawLine(Color.Black, it.first, it.second, strokeWidth = 1.dp.toPx(), pathEffect = dashPathEffect)
                    }

                    // The side is 2 * backgroundRadius, which equals width - 2 *
                    // backgroundPadding, so this box bounds the background circle.
                    drawDebug(Offset(backgroundPadding, backgroundPadding), Size(backgroundRadius * 2, backgroundRadius * 2))

                    // With no center given, the circle is centred on the draw scope's centre.
                    drawCircle(Color.Black, thumbXorRadius, style = debugStyle)
                    drawCircle(Color.Black, 2.dp.toPx())

                    drawLine(
                        Color.Green,
                        thumbCurrentPosition,
                        end = this.center,
                        strokeWidth = 1.dp.toPx(),
                        pathEffect = dashPathEffect
                    )
                    drawLine(
                        Color.Green,
                        thumbCurrentPosition,
                        end = Offset(thumbCurrentPosition.x, sizePx / 2),
                        strokeWidth = 1.dp.toPx(),
                        pathEffect = dashPathEffect
                    )
                    drawLine(
                        Color.Green,
                        thumbCurrentPosition,
                        end = Offset(sizePx / 2, thumbCurrentPosition.y),
                        strokeWidth = 1.dp.toPx(),
                        pathEffect = dashPathEffect
                    )

                    // movingOffset starts at Offset.Zero, so this circle begins centred on the
                    // top-left corner.
                    drawCircle(Color.Red, thumbRadius * 2f, movingOffset, style = debugStyle)
                }
            }
        }
    }
}
