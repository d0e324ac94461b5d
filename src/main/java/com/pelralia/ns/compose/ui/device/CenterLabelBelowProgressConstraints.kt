/*
 * Centres an element horizontally in the parent and sets its top 16 dp below the bottom of the
 * referenced progress element.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class CenterLabelBelowProgressConstraints(
    private val progressRef: ConstrainedLayoutReference
) : ConstrainScope.() -> Unit {
    override fun invoke(scope: ConstrainScope) {
        // Linking both start and end to the parent is what centres it horizontally.
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
        scope.top.linkTo(progressRef.bottom, margin = 16.dp)
    }
}
