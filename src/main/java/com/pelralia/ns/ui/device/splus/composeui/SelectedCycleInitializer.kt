/*
 * Creates a fresh observable state for the selected cycle, starting at WEEK each time it is
 * invoked.
 */
package com.pelralia.ns.ui.device.splus.composeui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.pelralia.ns.ui.device.splus.vo.Cycle

private object SelectedCycleInitializer : () -> MutableState<Cycle> {
    override fun invoke(): MutableState<Cycle> = mutableStateOf(Cycle.WEEK)
}
