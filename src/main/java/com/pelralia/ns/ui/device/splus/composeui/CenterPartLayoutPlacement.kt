/*
 * Builds the placement lambda for a ConstraintLayout-based custom layout and hands placement of
 * every measurable to the Measurer.
 */
package com.pelralia.ns.ui.device.splus.composeui

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer

/**
 * Call this after the measurer's measure pass for the same list, because performLayout places the
 * children from that pass's results.
 */
fun CenterPartLayoutPlacement(
    measurer: Measurer,
    measurables: List<Measurable>
): (Placeable.PlacementScope) -> Unit = { with(measurer) { it.performLayout(measurables) } }
