/*
 * Links all four edges of an element to its parent, which centres it both horizontally and
 * vertically.
 */
package com.pelralia.ns.compose.ui.device

import androidx.constraintlayout.compose.ConstrainScope

private object CenterLabelFillConstraints : ConstrainScope.() -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)
    }
}
