/*
 * Paints a vertical gradient over the whole draw area, for use as the center part's background.
 */
package com.pelralia.ns.ui.device.splus.composeui

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal object CenterPartBackground : (DrawScope) -> Unit {
    override operator fun invoke(scope: DrawScope) {
        // Both gradient colors have zero alpha, so the painted area stays see-through.
        scope.drawRect(
            brush = Brush.verticalGradient(
                listOf(
                    Color.Transparent,
                    Color.Transparent.copy(alpha = 0f)
                )
            )
        )
    }
}
