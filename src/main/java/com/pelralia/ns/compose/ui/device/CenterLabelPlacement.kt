/*
 * Places the children by handing the placement scope to the shared Measurer, which must already
 * have measured this same list in performMeasure.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer

private class CenterLabelPlacement(
    private val measurer: Measurer,
    private val measurables: List<Measurable>
) : Placeable.PlacementScope.() -> Unit {
    override fun invoke(placeScope: Placeable.PlacementScope) {
        measurer.performLayout(placeScope, measurables)
    }
}
