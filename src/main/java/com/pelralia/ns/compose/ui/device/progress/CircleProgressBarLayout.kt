package com.pelralia.ns.compose.ui.device.progress

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.Constraints
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope

/**
 * Temperature dial: the ring (drawn and dragged through [CircleProgressBarContent]) as a square
 * centred at the top, [centerContent] in the middle of the ring, and the thumb drawn by
 * [progressBarDrawer] centred on the state's thumbOffset, which the ring's draw pass reports.
 */
@Composable
fun CircleProgressBarLayout(
    modifier: Modifier = Modifier,
    state: CircleProgressBarState,
    progressBarDrawer: @Composable () -> Unit,
    centerContent: @Composable () -> Unit,
) {
    val content = remember(state) { CircleProgressBarContent(state) }
    val ringModifier = content(Modifier)
    Layout(
        content = {
            Spacer(modifier = ringModifier)
            Box { centerContent() }
            Box { progressBarDrawer() }
        },
        modifier = modifier
    ) { measurables, constraints ->
        val width = constraints.maxWidth
        val height = if (constraints.hasBoundedHeight) constraints.maxHeight else width
        val side = min(width, height)
        val ring = measurables[0].measure(Constraints.fixed(side, side))
        val center = measurables[1].measure(Constraints(maxWidth = side, maxHeight = side))
        val thumb = measurables[2].measure(Constraints())
        layout(width, height) {
            val left = (width - side) / 2
            ring.place(left, 0)
            center.place(left + (side - center.width) / 2, (side - center.height) / 2)
            // read while placing, so a new thumb offset only re-places the thumb
            val thumbOffset = state.thumbOffset
            thumb.place(
                left + thumbOffset.x.roundToInt() - thumb.width / 2,
                thumbOffset.y.roundToInt() - thumb.height / 2
            )
        }
    }
}

/**
 * Start-up effect of the ring: logs once when the ring enters composition.
 */
internal class CircleProgressBarLaunchedEffect : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        D.i("circleProgressBar")
    }
}
