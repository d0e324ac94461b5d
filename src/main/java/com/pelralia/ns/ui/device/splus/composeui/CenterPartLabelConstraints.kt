/*
 * Holds constraints for the center part's label, which spans the parent horizontally and fills the
 * space between the referenced value and the parent's bottom.
 */
package com.pelralia.ns.ui.device.splus.composeui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class CenterPartLabelConstraints(
    private val valueRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override operator fun invoke(scope: ConstrainScope) {
        scope.run {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            bottom.linkTo(parent.bottom)
            // Anchoring the top to the value's bottom places the label under that element, and the
            // reference must belong to the same ConstraintLayout.
            top.linkTo(valueRef.bottom)
        }
    }
}
