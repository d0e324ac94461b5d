/*
 * Holds the shared size, padding, ratio, colour and shape constants for the loading component.
 */
package com.pelralia.ns.compose.component

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object LoadingDefaults {

    const val DEBUG = false
    const val RATIO = 0.2f
    const val RATIO_SINGLE = 1 / 18f

    val PADDING = 4.dp
    val SIZE = 100.dp
    /**
     * 100 × 1/18 gives about 5.56dp.
     */
    val SINGLE_WIDTH = (100 * RATIO_SINGLE).dp
    val RED = Color(0xFFE4390D)
    val SHAPE = RoundedCornerShape(8.dp)
}
