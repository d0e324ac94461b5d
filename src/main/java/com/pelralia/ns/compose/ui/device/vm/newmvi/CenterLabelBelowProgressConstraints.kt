/*
 * Centers an element horizontally in its parent and puts its top 16 dp below the bottom of the
 * referenced progress element.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class CenterLabelBelowProgressConstraints(private val progressRef: ConstrainedLayoutReference) : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            top.linkTo(progressRef.bottom, margin = 16.dp)
        }
    }
}
