/*
 * Shows a modal loading indicator: a dialog holding a panel with a ring of rotating short lines
 * and an optional caption followed by animated dots. Loading creates one InfiniteTransition and
 * passes it to both LoadingIcon and LoadingText, so the spinner angle and the dot count run on the
 * same transition, each with a 2000 ms linear cycle. The dialog stays shown only while the caller
 * keeps Loading in composition, as LoadingPreview does with a boolean state.
 */
package com.pelralia.ns.compose.component

import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateValue
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.layout
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

/**
 * The button flips the flag, while the dialog's dismiss callback only clears it, so after a
 * dismiss the next button press reopens the dialog.
 */
@Preview
@Composable
fun LoadingPreview() {
    var isLoading by remember { mutableStateOf(true) }
    Column {
        Button(onClick = { isLoading = !isLoading }) {
            Text("切换载入")
        }
        if (isLoading) {
            // When isLoading becomes false, Loading leaves composition, and that is what closes
            // the dialog.
            Loading(text = "loading", dismiss = { isLoading = false })
        }
    }
}

/**
 * 载入展示图标+描述性文字，以对话框形式显示
 * @param modifier 图标大小调整
 * @param msg 描述性文字，默认为空
 * @param count 绘制图标个数，默认 8 个
 * @param onDismissRequest 对话框关闭请求回调
 */
@Composable
fun Loading(modifier: Modifier = Modifier, text: String = "", count: Int = 8, dismiss: () -> Unit) {
    Dialog(onDismissRequest = dismiss) {
        // This transition is remembered inside the dialog content, so it lives as long as the
        // dialog, and both child animations start from it together.
        val progressAnimation = rememberInfiniteTransition()
        // 固定对话框背景暗度
        FixDialogDimAmountScope.FixDialogDimAmount()
        // Modifier order matters here. Size and clip come first, so the translucent rectangle is
        // drawn only inside the clipped shape. Padding comes last, so the background covers the
        // whole panel while the children are inset.
        Column(
            modifier = modifier
                .then(Modifier.size(LoadingDefaults.SIZE))
                .then(Modifier.clip(LoadingDefaults.SHAPE))
                .then(Modifier.drawWithContent {
                    // 半透明背景
                    drawRect(Color.Black.copy(alpha = 0.6F))
                    // Drawing the content after the rectangle keeps the icon and the text on top
                    // of the background.
                    drawContent()
                })
                .then(Modifier.padding(LoadingDefaults.PADDING)),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // weight(1F) gives the icon box all the height the caption row leaves, or the whole
            // padded panel when the caption is blank.
            Box(
                modifier = Modifier.fillMaxWidth().weight(1F)
            ) {
                // 图标
                LoadingIcon(count = count, transition = progressAnimation)
            }

            // 文字
            LoadingText(msg = text, transition = progressAnimation)
        }
    }
}

@Composable
private fun LoadingText(msg: String, transition: InfiniteTransition) {
    // A blank message emits nothing here, not even the spacer.
    if (msg.isNotBlank()) {
        Spacer(modifier = Modifier.height(4.dp))
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // 加载文字
            Text(
                text = msg,
                fontSize = 11.sp,
                color = LoadingDefaults.RED.copy(alpha = 1F),
                modifier = Modifier.xplBackground(false),
                maxLines = 1
            )
            // 加载中点点点动画
            LoadingDot(rememberInfiniteTransition = transition)
        }
    }
}

/**
 * 加载中的点点点动画。
 * @param rememberInfiniteTransition 驱动动画的 InfiniteTransition
 */
@Composable
fun LoadingDot(rememberInfiniteTransition: InfiniteTransition) {
    // 用于切换 ... 的个数 0 1 2 3 | 0 1 2 3 | ...
    val currCount by rememberInfiniteTransition.animateValue(
        initialValue = 0,
        targetValue = 4,
        typeConverter = object : TwoWayConverter<Int, AnimationVector1D> {
            // The animated float is truncated, so over the 2000 ms tween the counts 0, 1, 2 and 3
            // each hold about 500 ms; for example 1.5 becomes 1 dot, and the end value 4 is
            // capped at 3.
            override val convertFromVector: (AnimationVector1D) -> Int
                get() = { it.value.toInt().coerceAtMost(3) }
            // Maps the Int bounds to floats, so the animated float runs linearly from 0 to 4.
            override val convertToVector: (Int) -> AnimationVector1D
                get() = { AnimationVector1D(it.toFloat()) }
        },
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 2000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        )
    )
    // 根据个数构造 ...
    val dot = (0 until currCount).joinToString("") {
        "."
    }
    // The leading space separates the dots from the caption; for example, a count of 2 renders "
    // ..", and a count of 0 renders just the space.
    Text(
        text = " $dot",
        fontSize = 11.sp,
        color = LoadingDefaults.RED.copy(alpha = 1F),
        modifier = Modifier.xplBackground(false),
        maxLines = 1
    )
}

/**
 * 绘制载入图标。
 * @param count 绘制个数。
 */
@Composable
private fun BoxScope.LoadingIcon(count: Int, transition: InfiniteTransition) {
    // 使用角度动画控制线旋转
    val angle =
        transition.animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 2000, easing = LinearEasing),
                repeatMode = RepeatMode.Restart
            )
        )
    // 按照个数计算线相对于上一条线的角度
    val angleOffset = 360F / count
    // 绘制多条相对线
    for (index in 0 until count) {
        Spacer(
            modifier = Modifier
                .rotate(index * angleOffset + angle.value % 360)
                .fillMaxSize()
                .drawWithContent {
                    // 自顶部中心向内的一条短线
                    drawLine(
                        color = LoadingDefaults.RED,
                        start = Offset(size.width / 2, 0F),
                        end = Offset(size.width / 2, size.height / 4),
                        strokeWidth = 2.dp.toPx(),
                        cap = StrokeCap.Round
                    )
                }
                .align(Alignment.Center)
                .layout { measurable, constraints ->
                    val placeable = measurable.measure(constraints)
                    // Measures with the incoming constraints, reports the same size and places the
                    // child at the origin, so this step neither offsets nor resizes the spoke.
                    layout(placeable.width, placeable.height) {
                        placeable.place(0, 0)
                    }
                }
        )
    }
}
