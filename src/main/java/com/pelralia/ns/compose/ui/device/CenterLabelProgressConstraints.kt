/*
 * Centres an element horizontally in the parent and keeps its bottom 6 dp above the top of the
 * referenced progress element.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class CenterLabelProgressConstraints(
    private val progressRef: ConstrainedLayoutReference
) : ConstrainScope.() -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
        scope.bottom.linkTo(progressRef.top, margin = 6.dp)
    }
}
