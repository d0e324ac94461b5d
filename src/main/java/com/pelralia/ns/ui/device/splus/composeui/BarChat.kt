/*
 * Draws a horizontally scrolling bar chart with Compose. BarChat stacks a full-size background
 * spacer for the y-axis area under a LazyRow. That spacer measures and logs the y labels but draws
 * no text. The LazyRow is padded from the left by the y-axis width and holds one ItemV2 column per
 * entry. Each ItemV2 puts an animated DataRect bar over an XAxisLabel, and the bar height is a
 * share of the free height taken from the ratio callback. BarChat keeps the selection as an index,
 * which a tap sets before the tapped entry is passed to onClick.
 */
package com.pelralia.ns.ui.device.splus.composeui

import androidx.compose.animation.core.EaseInOutQuad
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.compose.component.xplBackground
import com.pelralia.ns.ui.device.splus.vo.MyChartDataV2
import com.pelralia.ns.ui.device.splus.vo.StatisticalData

/**
 * Shows a label only at multiples of skipCount; with skipCount 3, indices 0, 3 and 6 are labelled.
 * A skipCount of 0 makes the modulo throw ArithmeticException.
 */
fun xAxisVisible(index: Int, skipCount: Int) = 0 == (index % skipCount)

@Composable
fun BarChat(
    chatData: MyChartDataV2,
    dataList: List<StatisticalData>,
    yAxisList: List<String>,
    xAxisLabel: (StatisticalData, Int) -> String,
    ratio: (StatisticalData) -> Float,
    onClick: (StatisticalData) -> Unit) {
    // Keyed on chatData, so new chart data clears the selection back to -1, which matches no
    // index.
    var selectedIndex by remember(chatData) {
        mutableIntStateOf(-1)
    }
    val skipCount = chatData.skipCount

    val measurer = rememberTextMeasurer()
    Box(Modifier.fillMaxSize()) {
        // Animates the y-axis width over 500 ms toward the width for the longest label. In the
        // draw phase it measures each y label at 11sp and logs its width against the animated
        // width before drawing the background.
        val label: @Composable () -> Unit = {
            val yAxisWidth by animateDpAsState(
                targetValue = BarChatDefaults.yAxisWidthWrapper(chatData.yAxisLabelsMaxLength),
                animationSpec = tween(500, 0, EaseInOutQuad),
                finishedListener = {
                }
            )
            LaunchedEffect(Unit) {
            }
            Spacer(
                Modifier.fillMaxSize().xplBackground(false)
                    .drawWithCache {
                        onDrawWithContent {
                            for (i in yAxisList.indices) {
                                val value = yAxisList[i]
                                val measured = measurer.measure(
                                    value,
                                    TextStyle(color = Defaults.Text_333, fontSize = 11.sp)
                                )
                                LogUtil.e("yAxisList[$i], len: ${value.length}, val: $value, measured ${measured.size.width} of ${yAxisWidth.toPx()}", "wwwwwww")
                            }
                            drawContent()
                        }
                    }
            )
        }
        // Called before the LazyRow, so the Box draws this background beneath the bars.
        label()

        LaunchedEffect(Unit) {
            statisticalLog("<<< BarChat >>>")
        }

        val topPadding = BarChatDefaults.topPadding
        val bottomPadding = BarChatDefaults.bottomPadding
        // The start padding uses the target y-axis width directly, so the chart shifts at once
        // while yAxisWidth in the label is still animating.
        val chartModifier = Modifier.fillMaxSize().padding(start = BarChatDefaults.yAxisWidthWrapper(chatData.yAxisLabelsMaxLength), top = topPadding, end = 0.dp, bottom = bottomPadding)
        LazyRow(
            modifier = chartModifier,
            ) {
            // A zero-width leading item, so data entries sit at LazyRow positions 1 and up.
            item {
                Spacer(modifier = Modifier.width(0.dp))
            }
            // Keys are positions, not data identity. An entry replaced at the same index keeps
            // that slot's remembered DataRect state, so its bar animates from the old height to
            // the new one. The ratio callback runs three times per entry.
            itemsIndexed(dataList, key = { index, _ -> index }) { index, data ->
                ItemV2(xAxisLabel.invoke(data, index), ratio.invoke(data),
                    value2Display = ratio.invoke(data).toString(),
                    ratioF = ratio.invoke(data),
                    selected = selectedIndex == index,
                    xAxisVisible = xAxisVisible(index,  skipCount),
                    onClick = {
                    selectedIndex = index
                    onClick.invoke(data)
                })
            }

        }
    } // box
}

/**
 * A 48dp-wide, full-height column in which the bar takes all height left over by the fixed-height
 * x-axis label.
 */
@Composable
fun ItemV2(label: String, value: Float, value2Display: String, ratioF: Float, selected: Boolean, xAxisVisible: Boolean, onClick: (String) -> Unit) {
    Column(
        Modifier
            .fillMaxHeight()
            .width(48.dp)
        ,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        val barColor = Defaults.RED
        if (selected) {
            barColor.copy(alpha = 0.75f)
        }
        // The selected bar is painted with a separate brush; this is the only visual sign of
        // selection.
        val brush = if (selected) {
            BarChatDefaults.brushSelected
        } else {
            BarChatDefaults.brush
        }
        // A tap on the bar reports this item's label to onClick; BarChat's handler ignores it and
        // uses the index and data it captured.
        DataRect(lineBrush = brush, value2Display, ratioF, selected) {
            onClick(label)
        }
        XAxisLabel(xAxisVisible, label)
    }
}

@Composable
private fun ColumnScope.DataRect(lineBrush: Brush, value: String, ratioF: Float, selected: Boolean, onClick: () -> Unit,) {
    // Only values above 1 are clamped. A negative ratio passes through and gives a negative
    // height, which the layout below treats as zero height.
    val ratio = if (ratioF > 1f) 1f else ratioF
    // Starts at 0 and is set to ratio only by the effect after the first composition, so each bar
    // grows from zero over 500 ms. Later ratio changes animate from the current height.
    var ratioFXPL by remember {
        mutableFloatStateOf(0f)
    }
    val ratioFX by animateFloatAsState(
        targetValue = ratioFXPL, animationSpec = tween(durationMillis = 500, delayMillis = 0, EaseInOutQuad)
    )
    LaunchedEffect(key1 = ratio) {
        ratioFXPL = ratio
    }
    // weight(1f) gives this box the column's remaining height. Aligning the inner column to
    // BottomCenter makes bars rise from the bottom edge.
    Box(Modifier.weight(1f).fillMaxWidth()){
        Column(Modifier.align(Alignment.BottomCenter),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top) {
            // drawRoundRect has no size or radius, so it fills the whole spacer square, and the
            // clip rounds only the top corners. The click area is the bar's laid-out size.
            Spacer(
                Modifier
                    .clip(RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp))
                    .border(1.dp, Color.Transparent)
                    .clickable(onClick = onClick)
                    .drawWithContent {
                        this.drawRoundRect(lineBrush)
                        this.drawContent()
                    }
                    .layout { measurable, constraints ->
                        val placeable: Placeable = measurable.measure(constraints)
                        // Width is fixed at 18dp. Height is maxHeight times the animated ratio,
                        // truncated; with maxHeight 400px and ratioFX 0.5 the bar is 200px.
                        // Because ratioFX is read here, the animation drives this layout block on
                        // every frame.
                        val width = 18.dp.roundToPx()
                        // bar height follows the animated ratio of the available height
                        val actualHeight = constraints.maxHeight * ratioFX
                        val height = actualHeight.toInt()
                        var width2Layout = 0
                        var height2Layout = 0
                        // A zero or negative height keeps the 18dp width and reports zero height.
                        // The child measured with the incoming constraints is still placed at the
                        // origin.
                        if (height <= 0) {
                            width2Layout = width
                        } else {
                            width2Layout = width
                            height2Layout = height
                        }
                        layout(width2Layout, height2Layout) {
                            placeable.place(0, 0)
                        }
                    }
            )
        }
    }

}

@Composable
private fun XAxisLabel(xAxisVisible: Boolean, label: String) {
    // The label is measured again at each composition with the same 11sp style used to draw it, so
    // the centring offset matches the drawn text.
    val measurer = rememberTextMeasurer()
    val style = TextStyle(color = Defaults.Text_333, fontSize = 11.sp)
    val measured = measurer.measure(label, style)
    Box(Modifier.height(BarChatDefaults.xAxisHeight).fillMaxWidth().drawWithContent {
        // When hidden, the box still takes xAxisHeight, so every bar keeps the same height whether
        // or not it is labelled.
        if (xAxisVisible) {
            LogUtil.e("size:${size.width} vs ${48.dp.roundToPx()}", "cccccc")
            // Centres horizontally and sits 12dp from the top. For a 96px-wide box and 40px-wide
            // text, x is (96 - 40) / 2 = 28px.
            drawText(textMeasurer = measurer, text = label, topLeft = Offset(x = (size.width - measured.size.width) / 2f, 12.dp.toPx()), style = style, size = Size(width = measured.size.width.toFloat(), height = measured.size.height.toFloat()))
        }
        drawContent()
    }) {
    }
}

@Deprecated(message = "delete")
@Composable
private fun ItemV1(label: String, ratio: Float, selected: Boolean, onClick: () -> Unit) {
    val ratioF = if (ratio > 1f) 1f else ratio
    // Prints the clamped ratio and label after every composition that succeeds.
    SideEffect {
        println("_xpl_$ratioF $label")
    }
    Column(
        Modifier
            .fillMaxHeight()
            .width(40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .clickable(
                    interactionSource = MutableInteractionSource(),
                    indication = null
                ) {
                    onClick()
                }
                .drawWithCache {
                    onDrawWithContent {
                        // Both gradients start 16dp below the top and run to an infinite endY.
                        // They differ only in their end colour.
                        val brush = Brush.verticalGradient(
                            0.1f to Defaults.Primary_Color,
                            1f to Defaults.Blue_50,
                            startY = 0f + 16.dp.toPx(),
                            endY = Float.POSITIVE_INFINITY
                        )
                        val brushSelected = Brush.verticalGradient(
                            0.1f to Defaults.Primary_Color,
                            1f to Color(0xFF00FFFF),
                            startY = 0f + 16.dp.toPx(),
                            endY = Float.POSITIVE_INFINITY
                        )
                        val brushDraw = if (selected) { brushSelected } else { brush }
                        // The rect's top is offset by the unfilled share. With height 300 and
                        // ratio 0.25 it starts at 225 and is 75 tall.
                        drawRect(brush = brushDraw, topLeft = Offset(0f, size.height * (1 - ratioF)),
                            size = Size(size.width, size.height * ratioF),
                        )
                        drawContent()
                    }
                }
        )
        Column(
            Modifier.height(BarChatDefaults.xAxisHeight).fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // The weighted spacer pushes the 14sp, single-line label to the bottom of the x-axis
            // strip.
            Spacer(Modifier.weight(1f))
            Text(label, Modifier, color = Defaults.Text_333, fontSize = 14.sp, maxLines = 1)
        }
    }
}
