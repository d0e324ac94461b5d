/*
 * An Offset callback that ignores its argument and does nothing.
 */
package com.pelralia.ns.compose

import androidx.compose.ui.geometry.Offset

object TestComposeKt_DragGestureDemo_1_2_1_1 : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
    }
}
