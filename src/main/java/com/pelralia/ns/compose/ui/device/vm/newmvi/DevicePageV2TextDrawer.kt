/*
 * Draw callback that draws the given text in white at 11 sp, centered in the drawing area, before
 * the node's own content.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.sp

private class DevicePageV2TextDrawer(
    private val measurer: TextMeasurer,
    private val txt: String,
) : (ContentDrawScope) -> Unit {
    override fun invoke(drawWithContent: ContentDrawScope) {
        // The text is measured again on every draw call.
        val layoutResult = measurer.measure(txt, TextStyle(fontSize = 11.sp))
        // Half the area minus half the text; width 100 and text width 30 give left 35.
        val left = drawWithContent.size.width / 2f - layoutResult.size.width / 2f
        val top = drawWithContent.size.height / 2f - layoutResult.size.height / 2f
        val topLeft = Offset(left, top)
        drawWithContent.drawText(layoutResult, Color.White, topLeft)
        drawWithContent.drawContent()
    }
}
