/*
 * Handles a type pick by storing the new type in the shared state first and then passing the
 * current cycle and the updated type to onSelected, in cycle-then-type order.
 */
package com.pelralia.ns.ui.device.splus.composeui

import androidx.compose.runtime.MutableState

import com.pelralia.ns.ui.device.splus.vo.Cycle
import com.pelralia.ns.ui.device.splus.vo.Type

private class TypeSelectedHandler(
    private val onSelected: (selectedCycle: Cycle, selectedType: Type) -> Unit,
    private val selectedType: MutableState<Type>,
    private val selectedCycle: MutableState<Cycle>
) : (Type) -> Unit {
    override fun invoke(it: Type) {
        selectedType.value = it
        onSelected(
            selectedCycle.value,
            selectedType.value
        )
    }
}
