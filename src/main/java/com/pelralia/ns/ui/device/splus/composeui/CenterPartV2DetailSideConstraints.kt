/*
 * Centers a composable horizontally in its parent by linking start and end, and leaves its
 * vertical position to other constraints.
 */
package com.pelralia.ns.ui.device.splus.composeui

import androidx.constraintlayout.compose.ConstrainScope

private object CenterPartV2DetailSideConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
    }
}
