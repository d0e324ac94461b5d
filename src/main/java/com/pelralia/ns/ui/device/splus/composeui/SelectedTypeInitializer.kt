/*
 * Creates a fresh observable state for the selected type, starting at Water each time it is
 * invoked.
 */
package com.pelralia.ns.ui.device.splus.composeui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.pelralia.ns.ui.device.splus.vo.Type

private object SelectedTypeInitializer : () -> MutableState<Type> {
    override fun invoke(): MutableState<Type> = mutableStateOf(Type.Water)
}
