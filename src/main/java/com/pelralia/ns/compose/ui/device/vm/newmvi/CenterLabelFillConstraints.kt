/*
 * Pins all four edges of an element to its parent, so it is centered both horizontally and
 * vertically.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.constraintlayout.compose.ConstrainScope

private object CenterLabelFillConstraints : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }
    }
}
