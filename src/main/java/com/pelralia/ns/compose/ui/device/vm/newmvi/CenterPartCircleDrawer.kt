/*
 * Draw callback for a circular center part: a white circle filling the area, then a smaller white
 * ball, then the node's own content on top.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import com.pelralia.ns.compose.ui.device.progress.CircleProgressBarState
import com.pelralia.ns.compose.ui.device.progress.ProgressStatus

private class CenterPartCircleDrawer(
    private val state: CircleProgressBarState,
) : (ContentDrawScope) -> Unit {
    override fun invoke(drawWithContent: ContentDrawScope) {
        drawWithContent.drawCircle(color = Color.White)

        val ballRadius = 1.0f * drawWithContent.size.width / 4
        // Width 200 gives radius 50, enlarged to 55 unless status is End.
        val scale: Float = if (state.status == ProgressStatus.End) 1.0f else 1.1f
        drawWithContent.drawCircle(
            color = Color.White,
            radius = ballRadius * scale,
        )

        drawWithContent.drawContent()
    }
}
