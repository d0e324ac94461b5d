/*
 * Holds constraints that fill the parent vertically and run from the parent's start to the start
 * of the referenced element.
 */
package com.pelralia.ns.ui.device.splus.composeui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class CenterPartUnitConstraints(
    private val unitRef: ConstrainedLayoutReference
): (ConstrainScope) -> Unit {
    override operator fun invoke(scope: ConstrainScope) {
        scope.run {
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
            start.linkTo(parent.start)
            // Ending at unitRef.start places this element before the referenced one along the
            // horizontal axis inside the shared parent.
            end.linkTo(unitRef.start)
        }
    }
}
