/*
 * Pins a composable's top, bottom, start and end to its parent, so a ConstraintLayout child is
 * centered on both axes.
 */
package com.pelralia.ns.ui.device.splus.composeui

import androidx.constraintlayout.compose.ConstrainScope

private object CenterPartV2DetailFrameConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
    }
}
