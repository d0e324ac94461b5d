/*
 * Draws a circular arc progress control in Compose and turns touches on its ring into angle
 * updates. CircleProgressBar applies ProgressBarScopeV2.circleProgressBar, which paints a
 * half-ring sized by state.angel plus guide marks. CircleProgressBarContent instead chains a
 * drawWithCache stage (CircleCacheDrawer feeding CircleProgressBarDrawScope) with a pointerInput
 * stage (circleProgressBarPointerInput). In that chain the two stages share three remembered Paths
 * and a MutableState<Offset>: every draw resets and refills the paths, and the hit test reads
 * their bounds, so touches are judged against the last drawn geometry. Touch points become
 * counterclockwise angles in offset2Degree, are remapped and filtered by
 * onProgressChangedInternal, are written to state.angel, and are snapped to a step on release.
 */
package com.pelralia.ns.compose.ui.device.progress

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import com.pelralia.ns.compose.theme.app_textColor_333333
import com.pelralia.ns.compose.theme.X98f
import com.pelralia.ns.compose.theme.Xf98
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitTouchSlopOrCancellation
import androidx.compose.foundation.gestures.drag
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChangeConsumed
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.unit.center
import kotlin.math.roundToInt
import kotlinx.coroutines.runBlocking
import androidx.compose.foundation.layout.LayoutScopeMarker
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.PointMode
import androidx.compose.ui.platform.LocalDensity
import com.pelralia.ns.compose.theme.app_red

/**
 * The Spacer draws nothing itself; it only carries the modifier, and the with(ProgressBarScopeV2)
 * block is what brings the circleProgressBar extension into reach. Width fills the parent, and
 * nothing here sets a height.
 */
@Composable
fun CircleProgressBar(
    modifier: Modifier = Modifier,
    state: CircleProgressBarState,
) {
    Spacer(
        modifier = with(ProgressBarScopeV2) {
            modifier
                .padding(0.dp)
                .fillMaxWidth()
                .circleProgressBar(state = state)
        }
    )
}

/**通过累计角度，获取对应在XY轴的坐标点偏移，由于浮点精度的原因，略微偏差*/
internal fun angel2OffsetReal(
    radius: Float,
    stareAngel: Float,
    sweepAngel: Float, tag: String = ""
): Offset {
    // Returns a point relative to the circle's center, with angles running clockwise on screen
    // because y grows downward, the same convention drawArc uses. Each quadrant branch works out
    // to (r·cos d, r·sin d). For example, r = 100, start 90 and sweep 0 give d = π/2, which lands
    // near (0, 100), straight below the center.
    val degree: Double = angel2degree(stareAngel, sweepAngel)
    // angel2degree keeps abs(start + sweep) % 360, so 135 + 270 = 405 becomes 45° (π/4), and a
    // negative sum is mirrored: -90 maps like 90. d therefore stays in [0, 2π) for finite input,
    // and the final throw is reached only when the sum is not finite.
    return if (degree >= 0 && degree < PI / 2) {
        Offset(
            (radius * cos(degree)).toFloat(),
            (radius * sin(degree)).toFloat()
        )
    } else if (degree >= PI / 2 && degree < PI) {
        Offset(
            (-radius * cos(PI - degree)).toFloat(),
            (radius * sin(PI - degree)).toFloat()
        )
    } else if (degree >= PI && degree < PI * 3 / 2) {
        Offset(
            (-radius * cos(degree - PI)).toFloat(),
            (-radius * sin(degree - PI)).toFloat()
        )
    } else if (degree >= PI * 3 / 2 && degree < PI * 2) {
        Offset(
            (radius * cos(PI * 2 - degree)).toFloat(),
            (-radius * sin(PI * 2 - degree)).toFloat()
        )
    } else throw IllegalStateException("angel2Offset fail $degree")
}

/** 角度转换为弧度，先取 0~360 范围内的角度 */
internal fun angel2degree(
    stareAngel: Float,
    sweepAngel: Float
) = abs(stareAngel + sweepAngel) % 360 * Math.PI / 180

/** 以半径为圆心偏移量，计算角度对应的坐标点 */
internal fun angel2Offset(
    radius: Float,
    stareAngel: Float,
    sweepAngel: Float, tag: String = ""
): Offset? {
    // Uses the same angle math as angel2OffsetReal, but shifts both axes by +radius, so the point
    // is relative to the top-left of a 2·radius square centered at (radius, radius). For example,
    // radius 96, start 0 and sweep 0 give (192, 96), the middle of the square's right edge. When
    // the sum is not finite it returns null instead of throwing.
    val degree: Double = angel2degree(stareAngel, sweepAngel)
    return when {

        degree >= 0 && degree < PI / 2 -> Offset(
            (radius * cos(degree)).toFloat() + radius,
            radius + (radius * sin(degree)).toFloat()
        )
        degree >= PI / 2 && degree < PI ->  Offset(
            radius - (radius * cos(PI - degree)).toFloat(),
            radius+ (radius * sin(PI - degree)).toFloat()
        )
        degree >= PI && degree < PI * 3 / 2 -> Offset(
            radius - (radius * cos(degree - PI)).toFloat(),
            radius - (radius * sin(degree - PI)).toFloat()
        )
        degree >= PI * 3 / 2 && degree < 2 * PI -> Offset(
            radius + (radius * cos(PI * 2 - degree)).toFloat(),
            radius - (radius * sin(PI * 2 - degree)).toFloat()
        )
        else -> null
    }
}

/**
 * Converts a touch angle (counterclockwise, from offset2Degree) into an angle measured from the
 * start of the bar. It drops the angle if it falls in the cut-out gap or jumps too far from
 * lastAngel; otherwise it passes it to onAngelChanged with fromUser = true.
 */
internal fun onProgressChangedInternal(
    firstDown: Boolean = false,
    currentAngel: Float,
    cutAngel: CutAngel,
    cutDirection: CutDirection,
    maxAngel: Float,
    max: Float,
    lastAngel: Float,
    onProgressChanged: (progress: Float, fromUser: Boolean) -> Unit,
    onAngelChanged: (angel: Float, fromUser: Boolean) -> Unit
) {
    // midAngle is the touch angle that maps to 0 on the bar; with cutAngel.angel = 90 it is 225.
    val midAngle: Float = 180 + cutAngel.angel / 2f
    val markedAngel = when {
        // Touch angles in the top slice [360 − cut/2, 360) are unwrapped past 0: with cut 90, a
        // touch at 330 becomes 225 + 30 = 255. Below that slice the mapping is midAngle − current,
        // so 90 gives 135 and 225 gives 0.
        currentAngel >= 360 - cutAngel.angel / 2f -> {
            val clockwise = 360 - currentAngel
            midAngle + clockwise
        }
        else -> midAngle - currentAngel
    }
    /** 超出可操作范围的角度被截取，并标记为不可响应 */
    val (degree, actionAble) = when {
        // A negative result, such as 225 − 300 = −75, or one above maxAngel means the touch lies
        // in the gap; both cases are marked not actionable and end the call below.
        markedAngel < 0f -> {
            (if (abs(markedAngel) > cutAngel.angel / 2f) maxAngel else 0f) to false
        }
        markedAngel > maxAngel -> {
            maxAngel to false
        }
        else -> {
            markedAngel to true
        }
    }

    if (!actionAble) {
        D.e("[pointerInput] 在禁区的不响应 $markedAngel ")
        return
    }
    // On the first touch any in-range angle is accepted. After that the new angle must stay near
    // the previous one. From 0, only values below maxAngel/2 pass; from maxAngel, only values
    // above it pass; in between, the jump must be under maxAngel/2. With maxAngel 270 and
    // lastAngel 0, a move to 200 is rejected, which keeps a drag from leaping across the gap to
    // the other end.
    val check = if (!firstDown) {
        when {
            lastAngel <= 0f -> degree < maxAngel / 2
            lastAngel >= maxAngel ->
                degree > maxAngel / 2
            else -> abs(degree - lastAngel) < maxAngel / 2
        }

    } else true
    /**check 连续绘制的有效性*/
    if (!check) {
        D.e("[pointerInput] check 失败 $degree / $maxAngel")
        return
    }
    D.e(
        "[onProgressChangedInternal]  $degree / $lastAngel ™max:$maxAngel"
    )
    // Accepted angles leave through onAngelChanged; both handlers passed in this document write
    // the value to state.angel.
    onAngelChanged(degree, true)
    /**通知弧度变化*/
}

/**
 * Euclidean distance computed in Double; offset2Degree uses it as the hypotenuse for its acos
 * calls.
 */
private fun p2pLength(p1: Offset, p2: Offset): Double {
    return Math.sqrt(Math.pow((p1.x - p2.x) * 1.toDouble(), 2.0) + Math.pow((p1.y - p2.y) * 1.toDouble(), 2.0))
}

/**
 * Returns the angle of point around center in degrees within [0, 360), counterclockwise from the
 * positive x axis as seen on screen, where y is flipped. Each quadrant takes acos of one side over
 * the distance, measured from a different axis, and adds that quadrant's base of 0, 90, 180 or
 * 270. A point up and to the left at 45° gives 45 + 90 = 135; a point down and to the right at 45°
 * gives 45 + 270 = 315.
 */
private fun offset2Degree(point: Offset, center: Offset, tag: String = ""): Double =
    p2pLength(point, center).run {
        when {
            /**第3象限*/
            point.x < center.x && point.y >= center.y -> {
                (abs(acos((center.x - point.x) * 1.toDouble() / this * 1.toDouble())))
                    .let { radian ->
                        (degree2Angel(radian) + 180)
                            .also { D.e("offset2Degree 3 - $radian --> $it") }
                    }
            }
            /**第2象限*/
            point.x < center.x && point.y <= center.y -> {
                (abs(acos((-point.y + center.y) * 1.toDouble() / this * 1.toDouble())))
                    .let { radian ->
                        (degree2Angel(radian) + 90)
                            .also { D.e("offset2Degree 2 - $radian --> $it") }
                    }
            }
            /**第1象限*/
            point.x > center.x && point.y <= center.y -> {
                (abs(acos((-center.x + point.x) * 1.toDouble() / this * 1.toDouble())))
                    .let { radian ->
                        degree2Angel(radian)
                            .also { D.e("offset2Degree 1 - $radian --> $it") }
                    }
            }
            /**第4象限*/
            point.x > center.x && point.y >= center.y -> {
                (abs(acos((point.y - center.y) * 1.toDouble() / this * 1.toDouble())))
                    .let { radian ->
                        (degree2Angel(radian) + 270)
                            .also { D.e("offset2Degree 4 - offset2Degree:$radian --> angel:$it") }
                    }
            }
            // Points on the vertical line through the center skip the acos branches, which need a
            // strict x inequality. The center itself lands on the next line as 270, so a zero
            // distance never reaches a division.
            point.x == center.x && point.y < center.y -> 90.0
            point.x == center.x && point.y >= center.y -> 270.0
            point.y == center.y && point.x < center.x -> 180.0
            point.y == center.y && point.x >= center.x -> 0.0

            else -> throw IllegalStateException("offset2Degree fail $point $center")
        }
    }

/** 弧度转换为角度 */
private fun degree2Angel(degree: Double): Double = (180 * degree / PI)

/**
 * Builds a Modifier from progressState that draws the ring through drawWithCache and handles drags
 * through pointerInput. Most inputs are wrapped with rememberUpdatedState, so the long-lived draw
 * and gesture code reads the latest values without being recreated.
 */
internal class CircleProgressBarContent(
  val progressState: CircleProgressBarState
) {

  // maxAngel, startCutAngel and the colors are read once per call and passed on as plain values,
  // so they refresh only when this is invoked again during recomposition.
  @Composable
  operator fun invoke(
    modifier: Modifier
  ): Modifier {
    val enabledInputValue = rememberUpdatedState(progressState.enabled)
    D.e("setStatus ${enabledValue(enabledInputValue)}")
    val viewInputValue = rememberUpdatedState(progressState.debug)

    //画笔颜色
    val colorInputValue = Color.White
    val foregroundColorInputValue = progressState.foregroundColor
    val colorThemeInputValue = progressState.textColor
    //角度
    val angelInputValue = rememberUpdatedState(progressState.angel)
    //人为设置的进度值
    val progressInputValue = rememberUpdatedState(progressState.progress)
    //动画触发角度
    val animateAngelValue = animateFloatAsState(
      targetValue = targetAngelValue(angelInputValue),
      finishedListener = NoOpAngelCallback
    )
    //文案
    val leftTextInputValue = rememberUpdatedState(progressState.leftText)
    val rightTextInputValue = rememberUpdatedState(progressState.rightText)
    // Keyed on Unit, so the effect starts once when this enters composition and later state
    // changes do not restart it.
    LaunchedEffect(
      Unit,
      CircleProgressBarLaunchedEffect()
    )
    // Passed to the gesture as lastAngel, where it serves both the continuity check in
    // onProgressChangedInternal and the snap on release.
    val gestureInputAngelValue = rememberUpdatedState(progressState.angel)
    val gestureInputMaxValue = rememberUpdatedState(progressState.max)
    //剪切的角度和方位
    val cutAngelInputValue = rememberUpdatedState(progressState.cutAngel)
    val cutDirectionInputValue = rememberUpdatedState(progressState.cutDirection)
    //手指的触摸状态
    val progressStatusInputValue = rememberUpdatedState(progressState.status)
    // These callbacks are remembered per progressState instance, so the gesture keeps the same
    // objects across recompositions until a different state object is supplied.
    val progressStatusOnProgressChanged =
      remember(progressState) { ProgressChangedCallback(progressState) }
    val progressStatusOnStatusChanged =
      remember(progressState) { StatusChangedCallback(progressState) }
    val progressStatusOnThumbOffsetChangedValue =
      rememberUpdatedState(
        progressState.onThumbOffsetChanged
      )
    val onPreChangedInputValue = rememberUpdatedState(progressState.onPreChanged)
    val textMeasurerLeft = rememberTextMeasurer()
    val textMeasurerRight = rememberTextMeasurer()
    // Sweep of the whole track in degrees; it bounds the background arc, the tick and hit-test end
    // points, the continuity check and the clamp after a drag.
    val maxAngel = progressState.calculateMaxAngel()
    val startAngel = 0.0F
    // Start of the bar in drawArc degrees: the cut direction plus half the cut. With direction 90
    // and cut 90 the bar starts at 135, and if maxAngel is 270 it ends at 405 ≡ 45, leaving a 90°
    // gap centered on 90, straight down.
    val startCutAngel =
      cutDirectionValue(cutDirectionInputValue).angel + startAngel + cutAngelValue(cutAngelInputValue).angel / 2

    // These paths are shared with the gesture code: the draw pass resets and refills them on every
    // draw, and checkInPath reads their bounds. Until the first draw fills them they are empty, so
    // their bounds contain no point and every touch is rejected.
    val innerPath = remember { Path() }
    //进度圆
    val outerPath = remember { Path() }
    val bottomPath = remember { Path() }
    // Passed on as layoutPadding; at 0.dp the offset reported to onThumbOffsetChanged gets no
    // extra shift.
    val thumbY = 0.dp
    // The gesture writes the down and drag positions here, and the draw pass reads it for the
    // debug overlay.
    val thumOffsetInit = remember { mutableStateOf(Offset.Zero) }

    // CircleCacheDrawer reads the animated angle while building the cache, so each animation frame
    // of the angle rebuilds the cache and its measured debug text.
    val modifier1 = modifier.drawWithCache(
      onBuildDrawCache = CircleCacheDrawer(
        startCutAngel,
        textMeasurerLeft,
        viewInputValue,
        animateAngelValue,
        colorInputValue,
        maxAngel,
        innerPath,
        outerPath,
        bottomPath,
        thumbY,
        enabledInputValue,
        foregroundColorInputValue,
        colorThemeInputValue,
        leftTextInputValue,
        rightTextInputValue,
        cutDirectionInputValue,
        textMeasurerRight,
        progressStatusOnThumbOffsetChangedValue,
        thumOffsetInit
      )
    ).pointerInput(
      progressState.enabled) {
      // pointerInput is keyed on enabled, so toggling it cancels and restarts this coroutine. That
      // restart is how a bar that was disabled, and whose handler returned at once, starts taking
      // touches again.
      circleProgressBarPointerInput(
        enabledInputValue,
        progressStatusOnStatusChanged,
        maxAngel,
        progressStatusOnProgressChanged,
        progressState,
        outerPath,
        innerPath,
        bottomPath,
        onPreChangedInputValue,
        progressInputValue,
        cutAngelInputValue,
        cutDirectionInputValue,
        gestureInputMaxValue,
        gestureInputAngelValue,
        thumOffsetInit
      )
    }
    return modifier1
  }

  // Accessors that unwrap State and MutableState, so each call site reads the value current at the
  // moment it runs.
  companion object {
    internal fun offsetValue(state: MutableState<Offset>): Offset = state.value
    internal fun setOffsetValue(state: MutableState<Offset>, value: Offset){ state.value = value }
    internal fun enabledValue(value: State<Boolean>): Boolean = value.value

    internal fun debugValue(value: State<Boolean>): Boolean = value.value

    private fun targetAngelValue(value: State<Float>): Float = value.value

    internal fun progressValue(value: State<Float>): Float = value.value

    internal fun animatedAngelValue(value: State<Float>): Float = value.value

    internal fun leftTextValue(value: State<() -> String>): () -> String = value.value

    internal fun rightTextValue(value: State<() -> String>): () -> String = value.value

    internal fun angelValue(value: State<Float>): Float = value.value

    internal fun maxValue(compositeInputMaxValue: State<Float>): Float = compositeInputMaxValue.value

    internal fun cutAngelValue(value: State<CutAngel>): CutAngel = value.value

    internal fun cutDirectionValue(value: State<CutDirection>): CutDirection = value.value

    private fun statusValue(progressState: State<ProgressStatus>): ProgressStatus =
      progressState.value

    internal fun onThumbOffsetChangedValue(value: State<((Offset, Float) -> Unit)?>): ((Offset, Float) -> Unit)? =
      value.value

    internal fun onPreChangedValue(value: State<(suspend (Float) -> Boolean)?>): (suspend (Float) -> Boolean)? =
      value.value
  }
}

/**
 * Serves as onBuildDrawCache: it derives the ring radii from the current width and packs
 * everything into a CircleProgressBarDrawScope for onDrawWithContent.
 */
private class CircleCacheDrawer(
    private val startAngel: Float,
    private val textMeasurer: TextMeasurer,
    private val debugState: State<Boolean>,
    private val angelState: State<Float>,
    private val backgroundColor: Color,
    private val maxAngel: Float,
    private val innerPath: Path,
    private val outerPath: Path,
    private val bottomPath: Path,
    private val layoutPadding: Dp,
    private val enabledState: State<Boolean>,
    private val foregroundColor: Color,
    private val textColor: Color,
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
        // cutAngelPx is 0, so radiusInner equals topLeft and the background arc gets no extra
        // offset.
        val cutAngelPx = with(drawWithCache) { 0.dp.toPx() }
        // Worked example at width 300 px with a 36 px bar (12.dp at density 3): topLeft = 150 − 54
        // = 96, radiusOuter = 114 and radiusInner = 96. The draw scope offsets the arc box by 1.5
        // × 36 = 54 px, so a 192 px box is centered at (150, 150), the canvas center.
        val topLeft = w / 2 - progressBarWidthPx * 1.5f
        val radiusOuter = topLeft + progressBarWidthPx / 2
        val radiusInner = radiusOuter - progressBarWidthPx / 2 - cutAngelPx
        val sizeInner = Size(radiusInner * 2, radiusInner * 2)
        // Dash pattern of 2.dp drawn and 4.dp gap, starting 10.dp into the pattern; the debug
        // outlines use it.
        val pathEffect = PathEffect.dashPathEffect(
            floatArrayOf(
                with(drawWithCache) { 2.dp.toPx() },
                with(drawWithCache) { 4.dp.toPx() }
            ), with(drawWithCache) { 10.dp.toPx() }
        )
        val stroke = Stroke(progressBarWidthPx)
        val debugOverlayStroke =
            Stroke(width = with(drawWithCache) { 2.dp.toPx() }, pathEffect = pathEffect)
        // Wraps drawIfDebug, so the rectangle outline appears only while debugState is true.
        val debugOverlay: (ContentDrawScope, Offset, Size) -> Unit = { ctx, position, size ->
            drawIfDebug(ctx, debugState, DebugRectBlock(position, size, debugOverlayStroke))
        }
        val angel = angelState.value
        // degree feeds only the debug label measured below.
        val degree = angel2degree(startAngel, angel)
        // 调试用：显示起始角度、当前角度及换算后的度数
        val text = textMeasurer.measure(
            AnnotatedString(
                "$startAngel + $angel = ${startAngel + angel} / $degree"
            )
        )
        // Argument order must match the CircleProgressBarDrawScope constructor: radiusOuter is the
        // background radius, 1.5 × bar width is the thumb radius, cutAngelPx is the background
        // offset, radiusInner is the arc radius, and topLeft becomes thumbXorRadius.
        return drawWithCache.onDrawWithContent(
            CircleProgressBarDrawScope(
                backgroundColor,
                radiusOuter,
                progressBarWidthPx,
                progressBarWidthPx * 1.5f,
                cutAngelPx,
                startAngel,
                maxAngel,
                sizeInner,
                stroke,
                radiusInner,

                innerPath,
                outerPath,
                bottomPath,
                w,
                topLeft,
                angel,
                layoutPadding,
                enabledState,
                text,
                debugState,
                foregroundColor,

                textColor,
                textMeasurer,
                leftTextState,
                rightTextState,
                cutDirectionState,
                textCurrentPositionMeasurer,
                onThumbOffsetChangedState,

                debugOverlayStroke,
                pathEffect,
                debugOverlay,
                movingOffsetState,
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
    if (!debugState.value) {
        return
    }
    block(scope)
}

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

    /**
     * Draw order: shadow rings and background disk, background arc, foreground arc with its ticks
     * and labels, then the hit-test paths are rebuilt and the thumb position is reported. Debug
     * layers are interleaved and drawn only while debug is true.
     */
    override fun invoke(receiver: ContentDrawScope) {
        receiver.apply {
            if (enabled.value) {
                // Three rings, drawn only when enabled, reach 3, 2 and 1.dp beyond the background
                // disk at alpha 0.1, 0.2 and 0.3. The outermost ring is the faintest, and the
                // overlaps darken toward the disk.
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
            // The arc box's top-left is thumbRadius + progressBackgroundOffset on both axes. The
            // background and foreground arcs share this box and progressBarSizeSize, so they
            // overlay exactly.
            val progressBackgroundTopLeft = Offset(progressBackgroundLeft, progressBackgroundLeft)
            drawIfDebug(this, debug, DebugTextBlock(textResult))
            // Full track from startAngel through maxAngel degrees; the foreground drawn next
            // covers only sweepAngel of it.
            drawArc(
                color = CircleProgressBarDefaults.BackgroundColor,
                startAngle = startAngel,
                sweepAngle = maxAngel,
                useCenter = false,
                topLeft = progressBackgroundTopLeft,
                size = progressBarSizeSize,
                style = style,
            )
            // progressBarWidth goes into drawForeground's thumbRadius parameter, which there sets
            // the base width of the shadow stroke and the inner radius of the ticks.
            drawForeground(
                foregroundColor, this, startAngel, sweepAngel,
                progressBackgroundTopLeft, progressBarSizeSize, style,
                progressBarRadius, progressBarWidth, maxAngel,
                textColor, textMeasurer, enabled, leftText, rightText
            )
            // Hit-test radii around the arc: with arc radius 96 and thumb radius 54, inner = 42
            // and outer = 150.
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
            // The reset is needed because these Path objects persist across draws and are shared
            // with checkInPath; without it each draw would append another oval.
            innerPath.reset()
            outerPath.reset()
            bottomPath.reset()
            // innerPath is a circle of radius swapInnerRadius/4 (10.5 px in the example); a touch
            // inside its bounds is rejected as too close to the center.
            innerPath.addOval(
                androidx.compose.ui.geometry.Rect(
                    center.x - 1 * swapInnerRadius / 4,
                    center.y - 1 * swapInnerRadius / 4,
                    center.x + 1 * swapInnerRadius / 4,
                    center.y + 1 * swapInnerRadius / 4
                )
            )
            // outerPath is a circle of radius 5/4 · swapOuterRadius (187.5 px in the example); its
            // bounding square is the outer limit for touches.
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
            // bottomPath is a wedge: an arc on the outer hit radius from startAngel, sweeping back
            // half the cut direction's angle, then closed through the center.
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
            drawIfDebug(this, debug, DebugPathBlock(bottomPath, innerPathWithOuterPath))
            drawIfDebug(
                this, debug,
                DebugArcBlock(
                    innerEndOffset,
                    outerStartOffset,
                    innerStartOffset,
                    outerEndOffset
                )
            )

            // The y at which the background circle's top would sit if it were centered in sizePx;
            // it goes only to the moving-offset debug block.
            val backgroundTop = sizePx / 2 - (backgroundRadius)

            // text position measure
            val lastTextDrawOffset = (angel2Offset(thumbXorRadius, startAngel, sweepAngel)?.let {
                // angel2Offset works in a 2·thumbXorRadius box placed at the origin; adding
                // thumbRadius moves that box's center onto the canvas center, so the point sits on
                // the bar at the end of the sweep. In the example, radius 96, shift 54, start 135
                // and sweep 0 give about (82, 218).
                Offset(it.x + thumbRadius, it.y + thumbRadius)
            } ?: angel2Offset(thumbXorRadius, startAngel, 0F)!!)
            drawIfDebug(this, debug, DebugPositionBlock(textCurrentPositionMeasurer, lastTextDrawOffset))

            // rotation stays -1; the listener receives the thumb point shifted by layoutPadding on
            // both axes.
            var rotation = -1f
            // Runs on every draw, so the listener receives a new offset on each frame while the
            // angle animates.
            onThumbOffsetChanged.value.invoke(
                Offset(
                    lastTextDrawOffset.x + layoutPadding.toPx(),
                    lastTextDrawOffset.y + layoutPadding.toPx()
                ),
                rotation
            )
            drawIfDebug(this, debug, DebugThumbBlock(thumbRadius, sizePx, debugStyle))
            drawIfDebug(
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
        /**
         * Returns a stroke wider than the bar by 1.5.dp × (4 − index). drawForeground passes 4 −
         * i, so loop steps i = 1, 2, 3 get +1.5, +3 and +4.5.dp.
         */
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

        /**
         * Draws the progress arc with its shadow, two radial ticks at the track's start and end
         * angles, and the left and right labels beside those ticks. The thumbRadius parameter
         * receives the bar width from the caller.
         */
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
                        // Each shadow stroke is wider and more opaque than the last (step 3 is
                        // +4.5.dp at alpha 0.3). They are drawn before the foreground arc, so they
                        // show as a halo on both sides of it.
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

                // Three identical color stops make this gradient a solid foregroundColor.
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
                val length = CircleProgressBarDefaults.SideBorderLength
                val sideBorderWidth = CircleProgressBarDefaults.SideBorderWidth.toPx()
                // Ticks run outward from half a bar width inside the arc radius, for
                // SideBorderLength. With radius 96, a 36 px bar and 18.dp = 54 px, they go from 78
                // to 132 and cross the whole stroke, which spans 78 to 114.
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
                // The end ticks use startAngel + maxAngel rather than the current sweep, so they
                // mark the ends of the track.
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
                // offset.x is the horizontal gap between a label and its tick; offset.y lowers
                // both labels so their bottom edge sits 2.dp below the tick's outer end.
                val offset = Offset(24.dp.toPx(), 2.dp.toPx())
                // The label text comes from calling the current lambdas while drawing, and it is
                // measured on every draw.
                val leftTextLayoutResult = textMeasurer.measure(leftText.value(), textStyle)
                val rightTextLayoutResult = textMeasurer.measure(rightText.value(), textStyle)
                // The left label is right-aligned: its right edge ends 24.dp left of the start
                // tick's outer end.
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

/**
 * Outlines a rectangle with a two-color horizontal gradient using the given stroke; it is reached
 * through drawIfDebug, so it draws only while debug is on.
 */
internal class DebugRectBlock(
    private val topLeft: Offset,
    private val size: Size,
    private val debugStyle: Stroke
) : (ContentDrawScope) -> Unit {
    override fun invoke(receiver: ContentDrawScope) {
        receiver.apply {
            drawRect(
                brush = Brush.horizontalGradient(
                    listOf(
                        Xf98,
                        X98f
                    )
                ),
                topLeft = topLeft, size = size, style = debugStyle
            )
        }
    }

}

/**
 * Handles one gesture at a time. A down inside the ring that onPreChanged accepts sets the angle
 * from the touch, each drag event moves it subject to the continuity check, and release snaps it
 * to a step. Status goes out as Down, Move, End.
 */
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
    // Returning ends the coroutine; pointerInput restarts it only when its key, enabled, changes.
    if (!enabled.value) {
        return
    }
    VelocityTracker()
    awaitEachGesture {
        D.i("[pointerInput] -----------------------")
        // requireUnconsumed = false lets a down that another handler already consumed still start
        // a gesture here.
        val down = awaitFirstDown(requireUnconsumed = false)
        val downPosition = down.position
        // A down outside the ring ends only this gesture; awaitEachGesture then waits for the next
        // one.
        if (!(checkInPath(outerPath, innerPath, bottomPath, downPosition))) {
            D.e("[pointerInput] not in path ${downPosition}.")
            return@awaitEachGesture
        }
        // onPreChanged is asked with the current progress before anything changes; false ends the
        // gesture without sending Down.
        val canMoving = runBlocking { onPreChanged.value(progress.value) }
        if (!canMoving) {
            D.e("[pointerInput] do not moving!")
            return@awaitEachGesture
        }

        D.e("[pointerInput] down")

        onStatusChanged(ProgressStatus.Down)
        val center = size.center
        // The first angle is rounded to a whole degree and passed with firstDown = true. That
        // skips the continuity check, so a tap anywhere on the track jumps there.
        onProgressChangedInternal(
            true,
            currentAngel = offset2Degree(downPosition, Offset(center.x.toFloat(), center.y.toFloat())).roundToInt().toFloat(),
            cutAngel = cutAngel.value,
            cutDirection = cutDirection.value,
            maxAngel = maxAngel,
            max = max.value,
            lastAngel = lastAngel.value,
            onProgressChanged = onProgressChanged,
            onAngelChanged = MovingAngelCallback(downPosition, state, movingOffset)
        )
        var currentPressPosition = Offset.Zero
        // Waits for the pointer to pass touch slop and consumes the slop movement; the loop
        // repeats while the returned change is not consumed. A lift or cancel yields null and
        // breaks out, and the code below still runs.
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
                // A move outside the ring is skipped without being consumed or changing the angle;
                // the drag goes on with the next event.
                if (!checkInPath(outerPath, innerPath, bottomPath, it.position)) {
                    D.e("[pointerInput] can not move. $curAngel, $movOffset")
                    return@drag
                }
                val dragPosition = it.position
                // firstDown = false turns on the continuity check against lastAngel.
                onProgressChangedInternal(
                    false,
                    curAngelFixed.toFloat(),
                    cutAngel.value,
                    cutDirection.value,
                    maxAngel,
                    max.value,
                    lastAngel.value,
                    onProgressChanged,
                    { angel, _ ->
                        movingOffset.value = dragPosition
                        // the accepted angle moves the dial (as in MovingAngelCallback)
                        state.angel = angel
                    }
                )
                it.consume()
            }
        D.i("[pointerInput] drag end $dragResult")
        // snap the last angle to the step angle and keep it within 0..maxAngel
        val todoFixAngel = lastAngel.value
        val perAngel = state.calculatePerAngel()
        // Example: lastAngel 37 and perAngel 10 give 3.7, which rounds to 4, so 40. With maxAngel
        // 270, a snapped 275 would become 270 on the next line.
        val fixedAngel = (todoFixAngel / perAngel).roundToInt() * perAngel
        val checkedAngel = if (fixedAngel > maxAngel) maxAngel else if (fixedAngel < 0f) 0f else fixedAngel
        state.angel = checkedAngel
        D.i(
            "[pointerInput] drag end [todoFixAngel:${todoFixAngel}] [fixedAngel:${fixedAngel}] [checkedAngel:${checkedAngel}]"
        )

        onStatusChanged(ProgressStatus.End)

        // Runs after End for every gesture that got past the down checks, including one that never
        // moved beyond touch slop.
        state.onTemperatureUPAction(state.progress)
    }
    D.e("[pointerInput] code ending .............")
}

/**
 * Tests bounding rectangles rather than exact outlines. A point passes when it lies in the outer
 * oval's bounding square and outside the inner oval's bounding square, so the corners of the outer
 * square also count.
 */
private fun checkInPath(
    outerPath: Path,
    innerPath: Path,
    bottomPath: Path,
    position: Offset
): Boolean {
    val inOuter = outerPath.getBounds().contains(position)
    val inInner = innerPath.getBounds().contains(position)
    // the bottom path is evaluated but does not take part in the result
    bottomPath.getBounds().contains(position)
    return inOuter && !inInner
}

/**
 * Angle handler for the initial down: it records the down position in the shared offset state,
 * then writes the angle to state.
 */
private class MovingAngelCallback(
    private val firstPosition: Offset,
    private val state: CircleProgressBarState,
    private val movingOffsetState: MutableState<Offset>
) : (Float, Boolean) -> Unit {
    override fun invoke(p1: Float, p2: Boolean) {
        CircleProgressBarContent.setOffsetValue(movingOffsetState, firstPosition)
        state.angel = p1
    }
}

/**
 * Reads the current onPreChanged and progress at call time and returns the callback's answer,
 * suspending while the callback runs.
 */
private suspend fun canMoving(onPreChanged: State<suspend (Float) -> Boolean>, progress: State<Float>) = onPreChanged.value.invoke(progress.value)

/**
 * Scope object whose member extension circleProgressBar can be called only inside
 * with(ProgressBarScopeV2), as CircleProgressBar does.
 */
@LayoutScopeMarker
internal object ProgressBarScopeV2 {

    // Draws the node's content, then layers two half-ring paths (one fixed, one sized by
    // state.angel) and a set of guide marks on top, all through a local drawDebug.
    @OptIn(ExperimentalTextApi::class)
    fun Modifier.circleProgressBar(state: CircleProgressBarState): Modifier = composed {

        // Keyed on Unit, so it prints once each time the modifier enters composition.
        LaunchedEffect(Unit) {
            println("circleProgressBar")
        }
        var movingOffset by remember {
            mutableStateOf(Offset.Zero)
        }
        val measurer = rememberTextMeasurer()
        // Measured during composition from movingOffset, so the label shows its value as of the
        // last recomposition.
        val textResult = measurer.measure(
            text = AnnotatedString("${movingOffset.x},${movingOffset.y}"),
        )

        composed {

            val backgroundWidth = 1.dp
            val density = LocalDensity.current
            // Remembered per width and density. The intervals alternate on and off: 1.dp on, 2.dp
            // off, 1.dp on, 4.dp off, with a 4.dp phase.
            val dashPathEffect = remember(backgroundWidth, density) {
                with(density) {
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

                // Runs one debug drawing block
                fun ContentDrawScope.drawDebug(block: ContentDrawScope.() -> Unit) {
                    // Unlike drawIfDebug, this runs the block every time, with no switch.
                    block()
                }


                val sizePx = size.width

                val progressWidth = 8.dp
                val progressPadding = 6.dp

                val xorWidth = 3.dp
                val backgroundPadding = 3.dp.toPx()

                val thumbRadius = 10.dp.toPx()


                // Example at 300 px and density 1: progressRadius = (300 − 16 − 12)/2 = 136,
                // backgroundRadius = (300 − 6)/2 = 147 and thumbXorRadius = 136 − 4 = 132.
                val progressRadius = (sizePx - 2 * progressWidth.toPx() - 2 * progressPadding.toPx()) / 2
                val backgroundRadius = (sizePx - 2 * backgroundPadding) / 2
                val thumbXorRadius = progressRadius - progressWidth.toPx() / 2

                // The green band spans a fixed 180°: the top half, from 180 (left) clockwise
                // through 270 (top) to 360 (right).
                val sweepAngle = 180f

                // Marker points: the left inner edge 14.dp in, a right-side point set in by
                // xorWidth plus backgroundPadding, a point 14.dp in from the top-right corner, and
                // a left point set in by the same amount.
                val innerStartOffset =
                    Offset(progressWidth.toPx() + progressPadding.toPx(), sizePx / 2)
                val outerStartOffset = Offset(-xorWidth.toPx() - backgroundPadding, sizePx / 2) + Offset(sizePx, 0f)
                val innerEndOffset = Offset(
                    -(progressWidth.toPx() + progressPadding.toPx()),
                    (progressWidth.toPx() + progressPadding.toPx())
                ) + Offset(
                    sizePx, 0F
                )
                val outerEndOffset = Offset(xorWidth.toPx() + backgroundPadding, sizePx / 2)

                // Fixed at the top center, one thumb radius down; it does not follow state.angel.
                val thumbCurrentPosition = Offset(sizePx / 2, thumbRadius)

                // Traces the outer arc over the top half of the full square, then the inner arc
                // back along the square inset by progressWidth + progressPadding, so the two arcs
                // lie 14.dp apart.
                val bottomPath = Path().apply {
                    moveTo(0f, 0f)
                    lineTo(0f, 0f)
                    arcTo(
                        Rect(0f, 0f, sizePx, sizePx),
                        180f,
                        sweepAngle,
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
                        180f + sweepAngle,
                        -sweepAngle,
                        false
                    )
                    close()
                }

                val yellowPath = Path().apply {
                    moveTo(0f, 0f)
                    lineTo(0f, 0f)
                    // state.angel is used directly as a sweep in degrees: 90 fills to the top
                    // and 180 fills the whole half ring. Larger values run past the green band.
                    arcTo(
                        Rect(0f, 0f, sizePx, sizePx),
                        180f,
                        state.angel,
                        false
                    )
                    lineTo(0f, 0f)
                    lineTo(0f, 0f)
                    // The inner arc starts where the outer one ended (180 + angel) and runs back
                    // by -angel. For angel 90, the outer arc goes 180→270 and the inner arc
                    // 270→180.
                    arcTo(
                        Rect(
                            (progressWidth.toPx() + progressPadding.toPx()),
                            (progressWidth.toPx() + progressPadding.toPx()),
                            sizePx - (progressWidth.toPx() + progressPadding.toPx()),
                            sizePx - (progressWidth.toPx() + progressPadding.toPx())
                        ),
                        180f + state.angel,
                        -state.angel,
                        false
                    )
                    close()
                }

                // The content is drawn first, so every overlay below paints on top of it.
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
                    val textCurrentPositionResult = textCurrentPositionMeasurer.measure(
                        text = AnnotatedString("[${thumbCurrentPosition.x} , ${thumbCurrentPosition.y}]"),
                    )

                    drawText(textCurrentPositionResult, topLeft = thumbCurrentPosition)
                }

                drawDebug {
                    drawCircle(Color.Black, thumbRadius, Offset(sizePx / 2, thumbRadius), style = debugStyle)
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

                    // Four dashed guides set in by backgroundPadding: both diagonals, the
                    // horizontal midline and the vertical midline.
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

                    // The square's side is 2 · backgroundRadius = sizePx − 2 · backgroundPadding,
                    // so it meets the inset on all four edges.
                    drawDebug(Offset(backgroundPadding, backgroundPadding), Size(backgroundRadius * 2, backgroundRadius * 2))

                    // Centered on the canvas by default; the radius thumbXorRadius marks the
                    // middle of the bar.
                    drawCircle(Color.Black, thumbXorRadius, style = debugStyle)
                    drawCircle(Color.Black, 2.dp.toPx())

                    // These green lines join the thumb point to the center and drop it onto each
                    // axis through the center.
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

                    // A red ring of radius 2 · thumbRadius around movingOffset, the same local
                    // state that sets the top-left label.
                    drawCircle(Color.Red, thumbRadius * 2f, movingOffset, style = debugStyle)
                }
            }
        }
    }
}
