/*
 * Shared sizes and colors for the circular progress bar. CircleCacheDrawer reads ProgressBarWidth,
 * drawForeground reads the side-border values, and the draw scope reads BackgroundColor.
 */
package com.pelralia.ns.compose.ui.device.progress

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.pelralia.ns.compose.theme.app_textColor_666666
import com.pelralia.ns.compose.theme.app_textColor_999999

object CircleProgressBarDefaults {
    val ProgressHeight = 300.dp
    val ProgressHeightExtraBottom = ProgressHeight + 32.dp
    val ProgressBarWidth = 12.dp
    /**
     * Derived from the bar width: 12.dp × 1.5 = 18.dp.
     */
    val SideBorderLength = ProgressBarWidth * 1.5f
    val SideBorderWidth = 2.dp
    val ForegroundColor = Color(0xFFE4380D)
    val ForegroundColor_dis = app_textColor_999999
    val ForegroundColor_nor = app_textColor_666666
    val BackgroundColor = Color(0xFFAFBCC3)
}
