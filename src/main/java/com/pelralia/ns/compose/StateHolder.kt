/*
 * Exposes a read-only flow of the selected index, where -1 means none, which changed toggles.
 */
package com.pelralia.ns.compose

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class StateHolder(var tag: String = "abc") {
    private val selectedIndex = MutableStateFlow(value = -1) // nothing selected initially
    val selected: StateFlow<Int> = selectedIndex.asStateFlow()

    /**
     * update applies the lambda atomically. For example, from -1, changed(2) gives 2, and a second
     * changed(2) gives -1.
     */
    fun changed(index: Int) = selectedIndex.update {
        if (it == index) -1 else index  // deselect or select
    }
}
