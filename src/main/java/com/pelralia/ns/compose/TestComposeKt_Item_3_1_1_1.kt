/*
 * A draw callback that paints a colored bar across the full height, as wide in pixels as the state
 * value, then draws the content.
 */
package com.pelralia.ns.compose

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

class TestComposeKt_Item_3_1_1_1(private val color: Color, private val ratioFX: State<Int>) :
    (ContentDrawScope) -> Unit {
    override fun invoke(scope: ContentDrawScope) {
        scope.drawRect(color, Offset.Zero, Size(ratioFX.value.toFloat(), scope.size.height))
        // The content is drawn second, so it appears on top of the bar.
        scope.drawContent()
    }
}
