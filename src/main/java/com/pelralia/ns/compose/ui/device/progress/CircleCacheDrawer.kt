package com.pelralia.ns.compose.ui.device.progress

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.dp

/**
 * Builds the cached drawing for the circular bar. Anything measured here is reused across frames
 * until the size changes or a state read in this block changes.
 */
private class CircleCacheDrawer(
    private val startAngel: Float,
    private val textMeasurer: TextMeasurer,
    private val debugState: State<Boolean>,
    private val angelState: State<Float>,
    private val backgroundColor: Long,
    private val maxAngel: Float,
    private val innerPath: Path,
    private val outerPath: Path,
    private val bottomPath: Path,
    private val layoutPadding: Float,
    private val enabledState: State<Boolean>,
    private val foregroundColor: Long,
    private val textColor: Long,
    private val leftTextState: State<() -> String>,
    private val rightTextState: State<() -> String>,
    private val cutDirectionState: State<CutDirection>,
    private val textCurrentPositionMeasurer: TextMeasurer,
    private val onThumbOffsetChangedState: State<(Offset, Float) -> Unit>,
    private val movingOffsetState: MutableState<Offset>,
) : (CacheDrawScope) -> DrawResult {
    override fun invoke(drawWithCache: CacheDrawScope): DrawResult {
        val w = drawWithCache.size.width
        val progressBarWidthPx = with(drawWithCache) { CircleProgressBarDefaults.ProgressBarWidth.toPx() }
        val cutAngelPx = with(drawWithCache) { 0.dp.toPx() }
        // With width 300px and bar width 20px: topLeft = 150 - 30 = 120, radiusOuter = 130,
        // radiusInner = 120.
        val topLeft = w / 2 - progressBarWidthPx * 1.5f
        val radiusOuter = topLeft + progressBarWidthPx / 2
        // cutAngelPx is 0, so the inner radius always equals topLeft.
        val radiusInner = radiusOuter - progressBarWidthPx / 2 - cutAngelPx
        val sizeInner = Size(radiusInner * 2, radiusInner * 2)
        // Dashes are 2dp on and 4dp off, starting 10dp into the pattern. They are used only by the
        // debug overlay outline.
        val pathEffect = PathEffect.dashPathEffect(
            floatArrayOf(
                with(drawWithCache) { 2.dp.toPx() },
                with(drawWithCache) { 4.dp.toPx() }
            ), with(drawWithCache) { 10.dp.toPx() }
        )
        val stroke = Stroke(progressBarWidthPx)
        val debugOverlayStroke =
            Stroke(width = with(drawWithCache) { 2.dp.toPx() }, pathEffect = pathEffect)
        // The overlay draws only while debugState is true. The stroke is built once here and
        // shared by every overlay call.
        val debugOverlay: (ContentDrawScope, Offset, Size) -> Unit = { ctx, position, size ->
            drawIfDebug(ctx, debugState, DebugOverlay(position, size, debugOverlayStroke))
        }
        // Reading angelState inside the cache block makes every angle change rebuild this cache,
        // and with it the debug text below.
        val angel = angelState.value
        val degree = angel2degree(startAngel, angel)
        // 调试用：显示起始角度、当前角度及换算后的度数
        val text = textMeasurer.measure(
            AnnotatedString(
                "$startAngel + $angel = ${startAngel + angel} / $degree"
            )
        )
        return drawWithCache.onDrawWithContent(
            CircleContentDrawer(
                backgroundColor = backgroundColor,
                radiusOuter = radiusOuter,
                progressBarWidthPx = progressBarWidthPx,
                w1p5 = progressBarWidthPx * 1.5f,
                cutAngelPx = cutAngelPx,
                startAngel = startAngel,
                maxAngel = maxAngel,
                sizeInner = sizeInner,
                stroke = stroke,
                radiusInner = radiusInner,

                innerPath = innerPath,
                outerPath = outerPath,
                bottomPath = bottomPath,
                w = w,
                topLeft = topLeft,
                angel = angel,
                layoutPadding = layoutPadding,
                enabledState = enabledState,
                text = text,
                debugState = debugState,
                foregroundColor = foregroundColor,

                textColor = textColor,
                textMeasurer = textMeasurer,
                leftTextState = leftTextState,
                rightTextState = rightTextState,
                cutDirectionState = cutDirectionState,
                textCurrentPositionMeasurer = textCurrentPositionMeasurer,
                onThumbOffsetChangedState = onThumbOffsetChangedState,

                debugOverlayStroke = debugOverlayStroke,
                pathEffect = pathEffect,
                debugOverlay = debugOverlay,
                movingOffsetState = movingOffsetState,
            )
        )
    }
}

// 仅在调试开关打开时执行绘制
private fun drawIfDebug(
    scope: ContentDrawScope,
    debugState: State<Boolean>,
    block: (ContentDrawScope) -> Unit
) {
    // When the flag is off the block never runs, so debug drawing costs nothing.
    if (!debugState.value) {
        return
    }
    block(scope)
}
