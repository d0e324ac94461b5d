/*
 * Holds constraints that put an element 4dp after the referenced value, reach to the parent's end
 * and align it to the value's text baseline.
 */
package com.pelralia.ns.ui.device.splus.composeui

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class CenterPartValueConstraints(
    private val valueRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override operator fun invoke(scope: ConstrainScope) {
        scope.run {
            start.linkTo(valueRef.end, margin = 4.dp)
            end.linkTo(parent.end)
            bottom.linkTo(valueRef.bottom)
            // Linking the baseline as well as the bottom lines the text up with the value's glyphs
            // even when the two font sizes differ.
            baseline.linkTo(valueRef.baseline)
        }
    }
}
