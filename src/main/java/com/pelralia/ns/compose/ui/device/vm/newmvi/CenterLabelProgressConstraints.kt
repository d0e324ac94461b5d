/*
 * Centers an element horizontally in its parent and ends it 6 dp above the top of the referenced
 * progress element, leaving its top unconstrained.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class CenterLabelProgressConstraints(private val progressRef: ConstrainedLayoutReference) : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            bottom.linkTo(progressRef.top, margin = 6.dp)
        }
    }
}
