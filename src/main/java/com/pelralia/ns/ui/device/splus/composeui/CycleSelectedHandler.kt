/*
 * Handles a cycle pick by writing the new cycle into the shared state first and then passing the
 * current cycle and type to onSelected, so the callback sees the updated cycle.
 */
package com.pelralia.ns.ui.device.splus.composeui

import androidx.compose.runtime.MutableState

import com.pelralia.ns.ui.device.splus.vo.Cycle
import com.pelralia.ns.ui.device.splus.vo.Type

private class CycleSelectedHandler(
    private val onSelected: (selectedCycle: Cycle, selectedType: Type) -> Unit,
    private val selectedCycle: MutableState<Cycle>,
    private val selectedType: MutableState<Type>
) : (Cycle) -> Unit {
    override fun invoke(it: Cycle) {
        selectedCycle.value = it
        onSelected(
            selectedCycle.value,
            selectedType.value
        )
    }
}
