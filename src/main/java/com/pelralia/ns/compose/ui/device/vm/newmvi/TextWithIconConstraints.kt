/*
 * Constraint block linking all four edges to the parent, so the element is centered both
 * vertically and horizontally within it.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.constraintlayout.compose.ConstrainScope

private object TextWithIconConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
    }
}
