/*
 * Constraint block that centres a reference vertically in its parent and places its start 2dp
 * after the end of a given text reference.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class TextWithIconIconConstraints(
    private val txtRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
            // Only start is linked horizontally, so the position follows txtRef's end.
            start.linkTo(txtRef.end, 2.dp)
        }
    }

}
