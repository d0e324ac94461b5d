/*
 * Checks how CircleProgressBarState turns progress into dial angles and back, with a small gap cut
 * on the left and a range of 0 to 100: full progress spans 300°, and an angle set past that span
 * is held at full progress.
 */
package com.pelralia.ns.compose

import com.pelralia.ns.compose.ui.device.progress.CircleProgressBarState
import com.pelralia.ns.compose.ui.device.progress.CutAngel
import com.pelralia.ns.compose.ui.device.progress.CutDirection
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CircleProgressBarStateTest {

    @Test
    fun dialSpansTheCircleLessTheGapAndClampsDraggedAngles() {
        val state = CircleProgressBarState(0f, 100f, {}, MainScope())
        state.cutAngel = CutAngel.Small
        state.cutDirection = CutDirection.Left
        // 360° less the 60° gap, wherever the gap points
        assertEquals(300f, state.calculateProgress2Angel(100f), 0.001f)
        state.angel = 1000f
        assertEquals(100f, state.progress, 0.001f)
        // 150° is half of the 300° span, so progress lands at half of 0..100, which is 50.
        state.angel = 150f
        assertEquals(50f, state.progress, 0.001f)
    }
}
