/*
 * Draw callback for a content-drawing modifier: paints a white circle filling the bounds, then a
 * smaller white inner circle, then the node's own content on top.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import com.pelralia.ns.compose.ui.device.progress.CircleProgressBarState
import com.pelralia.ns.compose.ui.device.progress.ProgressStatus

//圆画progress
class CenterPartProgressDraw(
    private val state: CircleProgressBarState
) : (ContentDrawScope) -> Unit {

    override fun invoke(p1: ContentDrawScope) {
        // Default radius is half the smaller side, centred in the bounds.
        p1.drawCircle(Color.White) //外圆，白色
        // Inner circle is 10% larger while the status is anything but End.
        val percent = if (state.status != ProgressStatus.End) 1.1f else 1f
        // Radius is a quarter of the width times percent, e.g. width 200 gives 55 before End and
        // 50 at End.
        p1.drawCircle(Color.White, radius = p1.size.width * 1f / 4 * percent) //内圆，白色
        // Content is drawn last, so it sits over both circles.
        p1.drawContent()
    }

}
