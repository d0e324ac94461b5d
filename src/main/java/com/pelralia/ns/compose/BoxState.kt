/*
 * Defines two box appearances, each pairing a colour with a size.
 */
package com.pelralia.ns.compose

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

sealed class BoxState(val color: Color, val size: Dp) {

    object Small : BoxState(Color.Blue, 64.dp)

    object Large : BoxState(Color.Red, 128.dp)

    /**
     * Makes !Small give Large and !Large give Small; the sealed class lets the when skip an else.
     */
    operator fun not(): BoxState =
        when (this) {
            is Small -> Large
            is Large -> Small
        }
}
