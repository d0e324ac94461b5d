package com.pelralia.ns.compose.ui.device.progress

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

import com.pelralia.ns.compose.theme.X98f
import com.pelralia.ns.compose.theme.Xf98

internal class DebugRectBlock(
    private val topLeft: Offset,
    private val size: Size,
    private val debugStyle: Stroke
) : (ContentDrawScope) -> Unit {
    override fun invoke(receiver: ContentDrawScope) {
        receiver.apply {
            drawRect(
                brush = Brush.horizontalGradient(
                    listOf(
                        Xf98,
                        X98f
                    )
                ),
                topLeft = topLeft, size = size, style = debugStyle
            )
        }
    }

}
