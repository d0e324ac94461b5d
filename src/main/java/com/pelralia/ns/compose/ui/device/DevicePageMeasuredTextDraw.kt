/*
 * Draws a given string in white at 11sp, centred in the drawing bounds, then draws the node's own
 * content over it.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.sp

class DevicePageMeasuredTextDraw(
    private val measurer: TextMeasurer,
    private val txt: String,
) : (ContentDrawScope) -> Unit {

    override fun invoke(p1: ContentDrawScope) {
        // Text is measured again on every draw call, and the measured pixel size is what the
        // centring uses.
        val textLayoutResult = measurer.measure(txt, TextStyle(fontSize = 11.sp))
        // Top-left offset that centres the text, e.g. 100x40 bounds and 30x14 text give (35, 13).
        val l = Offset(
            p1.size.width / 2.0f - textLayoutResult.size.width / 2.0f,
            p1.size.height / 2.0f - textLayoutResult.size.height / 2.0f
        )
        p1.drawText(textLayoutResult, Color.White, l)
        // Content is drawn after the text, so it can cover it.
        p1.drawContent()
    }

}
