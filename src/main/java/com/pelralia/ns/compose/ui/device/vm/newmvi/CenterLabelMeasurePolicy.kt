/*
 * Measures and places constraint-layout children through a shared Measurer. Measure solves the
 * constraint set against the incoming constraints and sizes the layout to the result. The
 * placement block then has the same Measurer position the children. Reading both states during
 * measure makes this pass run again when either value changes.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer

private class CenterLabelMeasurePolicy(
    private val contentTracker: MutableState<*>,
    private val measurer: Measurer,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: MutableState<*>
) : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // State reads subscribe this measure pass to their changes.
        contentTracker.value
        val layoutSize = measurer.performMeasure(
            constraints,
            this.layoutDirection,
            constraintSet,
            measurables,
            optimizationLevel
        )
        remeasureRequesterState.value
        return layout(layoutSize.width, layoutSize.height) {
            // Placement comes after performMeasure in this same pass, so it uses the sizes just
            // computed for these measurables.
            measurer.performLayout(this, measurables)
        }
    }
}
