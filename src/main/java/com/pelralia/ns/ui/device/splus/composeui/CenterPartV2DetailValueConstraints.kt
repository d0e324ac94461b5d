/*
 * Places a composable directly after the referenced value element, with its top linked to that
 * element's text baseline at zero margin, so it sits beside the value's text.
 */
package com.pelralia.ns.ui.device.splus.composeui

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class CenterPartV2DetailValueConstraints(
    private val valueRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(valueRef.end)
            top.linkTo(valueRef.baseline, margin = 0.dp)
        }
    }
}
