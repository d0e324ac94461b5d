/*
 * Constraint block linking all four edges to the parent, which centres the reference both
 * horizontally and vertically.
 */
package com.pelralia.ns.compose.ui.device

import androidx.constraintlayout.compose.ConstrainScope

object TextWithIconOuterConstraints : (ConstrainScope) -> Unit {

    override fun invoke(scope: ConstrainScope) {
        // Opposing links on each axis balance against each other; no size is set here.
        with(scope) {
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
    }

}
