package com.pelralia.ns.compose.ui.device.progress

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp

/**
 * Builds the progress ring's Modifier from a CircleProgressBarState, combining drawing and touch
 * handling around the same paths and thumb offset.
 */
internal class CircleProgressBarContent(
  val progressState: CircleProgressBarState
) {

  @Composable
  operator fun invoke(
    modifier: Modifier
  ): Modifier {
    // rememberUpdatedState lets the long-lived draw cache and gesture coroutine read the latest
    // values without being rebuilt or restarted.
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
      finishedListener = AngelFinishedListener
    )
    //文案
    val leftTextInputValue = rememberUpdatedState(progressState.leftText)
    val rightTextInputValue = rememberUpdatedState(progressState.rightText)
    // Keyed on Unit, so this runs once when the composable enters composition and is not restarted
    // on recomposition.
    LaunchedEffect(
      Unit,
      CircleProgressBarLaunchedEffect()
    )
    val gestureInputAngelValue = rememberUpdatedState(progressState.angel)
    val gestureInputMaxValue = rememberUpdatedState(progressState.max)
    //剪切的角度和方位
    val cutAngelInputValue = rememberUpdatedState(progressState.cutAngel)
    val cutDirectionInputValue = rememberUpdatedState(progressState.cutDirection)
    //手指的触摸状态
    val progressStatusInputValue = rememberUpdatedState(progressState.status)
    // Keyed on progressState, so these callbacks are rebuilt only when a different state object is
    // passed in.
    val progressStatusOnProgressChanged =
      remember(progressState) { OnProgressChanged(progressState) }
    val progressStatusOnStatusChanged =
      remember(progressState) { OnStatusChanged(progressState) }
    val progressStatusOnThumbOffsetChangedValue =
      rememberUpdatedState(
        progressState.onThumbOffsetChanged
      )
    val onPreChangedInputValue = rememberUpdatedState(progressState.onPreChanged)
    val textMeasurerLeft = rememberTextMeasurer()
    val textMeasurerRight = rememberTextMeasurer()
    val maxAngel = progressState.calculateMaxAngel()
    val startAngel = 0.0F
    // Start of the drawn arc: the cut direction's angle plus half the cut width, so the gap is
    // centred on that direction. For example, direction 90 and cut 60 give 120.
    val startCutAngel =
      cutDirectionValue(cutDirectionInputValue).angel + startAngel + cutAngelValue(cutAngelInputValue).angel / 2

    // These Path objects are passed to both the drawer and the pointer input, so both work on the
    // same instances.
    val oberPath = Path()
    //进度圆
    val progressPath = Path()
    val progressAnimationPath = Path()
    val thumbY = 0.dp
    // Remembered so the thumb position survives recomposition; the drawer and the pointer input
    // receive the same state.
    val thumOffsetInit = remember { mutableStateOf(Offset.Zero) }

    val modifier1 = Modifier.drawWithCache(
      onBuildDrawCache = CircleProgressBarDrawer(
        startCutAngel,
        textMeasurerLeft,
        viewInputValue,
        animateAngelValue,
        colorInputValue,
        maxAngel,
        oberPath,
        progressPath,
        progressAnimationPath,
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
      progressState.enabled, CircleProgressBarPointerInput(
        enabledInputValue,
        progressStatusOnStatusChanged,
        maxAngel,
        progressStatusOnProgressChanged,
        progressState,
        progressPath,
        oberPath,
        progressAnimationPath,
        onPreChangedInputValue,
        progressInputValue,
        cutAngelInputValue,
        cutDirectionInputValue,
        gestureInputMaxValue,
        gestureInputAngelValue,
        thumOffsetInit
      )
    )
    return modifier1
  }

  /**
   * Accessors that read State.value when called, so values are read at draw or gesture time rather
   * than captured during composition.
   */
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
