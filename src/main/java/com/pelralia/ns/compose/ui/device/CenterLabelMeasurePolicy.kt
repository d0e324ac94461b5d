/*
 * Measures the children through the shared Measurer with the given constraint set and optimization
 * level, sizes the layout to the result and hands placement to CenterLabelPlacement. Two state
 * reads make the layout react to content changes and remeasure requests.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer

private class CenterLabelMeasurePolicy(
    private val contentTracker: MutableState<Unit>,
    private val measurer: Measurer,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: MutableState<Boolean>
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // Reading the value during measure subscribes this pass to contentTracker, so a write to
        // it triggers a new measurement.
        @Suppress("UNUSED_EXPRESSION")
        contentTracker.value
        val placeableSize = measurer.performMeasure(
            constraints,
            layoutDirection,
            constraintSet,
            measurables,
            optimizationLevel
        )
        // This read does the same for remeasure requests; the suppress only silences the warning
        // about the discarded value.
        @Suppress("UNUSED_EXPRESSION")
        remeasureRequesterState.value
        // Placement runs after performMeasure because performLayout uses the results that
        // measurement stored in the same Measurer.
        return layout(
            placeableSize.width,
            placeableSize.height,
            placementBlock = CenterLabelPlacement(measurer, measurables)
        )
    }
}
