package com.pelralia.ns.compose.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.AlignmentLine
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelralia.ns.ui.device.splus.composeui.xplRandomColor

/**
 * Places the content so that its first text baseline sits [firstBaselineToTop] below the top.
 */
fun Modifier.firstBaselineToTop(firstBaselineToTop: Dp) = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    check(placeable[FirstBaseline] != AlignmentLine.Unspecified)
    val firstBaseline = placeable[FirstBaseline]
    val placeableY = firstBaselineToTop.roundToPx() - firstBaseline
    val height = placeable.height + placeableY
    layout(placeable.width, height) {
        placeable.placeRelative(0, placeableY)
    }
}

/**
 * Debug outline: draws a border of [width] only when [debug] is true.
 */
fun Modifier.xplBorder(width: Dp = 1.dp, debug: Boolean = true, color: Color = Color.Red): Modifier =
    if (debug) this.border(width, color) else this

/**
 * Debug fill: paints a random colour behind the content only when [debug] is true.
 */
fun Modifier.xplBackground(debug: Boolean = true): Modifier =
    if (debug) this.background(xplRandomColor()) else this
