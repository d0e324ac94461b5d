/*
 * Holds the shared spacing, axis sizes, colors and gradient brushes for a bar chart. The y-axis
 * width can be a fixed value or sized from the label length through yAxisWidthWrapper.
 */
package com.pelralia.ns.ui.device.splus.composeui

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object BarChatDefaults {
    const val DEBUG = false

    val topPadding = 16.dp
    val bottomPadding = 16.dp

    // ruler
    // x
    val xAxisHeight = 12.dp + 17.dp
    // y
    val yAxisWidth = 24.dp // 标签
    val yAxisWidth5 = 40.dp // 默认5个
    /**
     * This is in dp per label character, and yAxisWidthWrapper multiplies it by the length: a
     * length of 5 gives 40.dp, the same as yAxisWidth5.
     */
    private const val yAxisWidthSingle = 8  // 单个标签默认宽
    val yAxisPadding = 8.dp

    // 自动换算 按展示的数据 长度
    fun yAxisWidthWrapper(length: Int): Dp = (length * yAxisWidthSingle).dp

    val lineColor = Color(0xFFE6E6E6)
    private val lineColorTop = Color(0xFFFF884D)
    private val lineColorBottom = Color(0xFFE3370C)

    val brush = Brush.linearGradient(listOf(lineColorTop, lineColorBottom))

    val brushSelected = Brush.linearGradient(
        listOf(Color.Red.copy(red = 1f), Color.Red.copy(red = 1f))
    )
}
