/*
 * A placement block that passes the placement scope and the child list to the Measurer, which
 * positions the children itself.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer

/**
 * [Measurer.performMeasure] 之后执行 layout 放置。
 */
private class DevicePagePlacement(
    private val measurer: Measurer,
    private val measurables: List<Measurable>
) : Placeable.PlacementScope.() -> Unit {
    override fun invoke(placeScope: Placeable.PlacementScope) {
        measurer.performLayout(placeScope, measurables)
    }
}
