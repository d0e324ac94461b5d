/*
 * Constraint block that centers an element vertically in the parent and places it beside the
 * referenced text.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class TextWithIconIndicatorConstraints(
    private val txtRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)
        // There is no end link, so the horizontal position depends only on the text's end plus a 2
        // dp gap.
        scope.start.linkTo(txtRef.end, 2.dp)
    }
}
