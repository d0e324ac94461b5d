/*
 * Renders an Item for each lazy-list index and marks it selected when the index equals the shared
 * selected-index state.
 */
package com.pelralia.ns.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

class TestComposeKt_ListAnimation_2_1_2(
    private val stateHolder: StateHolder,
    private val selectedIndex: State<Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Keying remember on the holder and the index keeps the same click lambda across
        // recompositions; each click calls changed with that index.
        Item(
            index = index,
            selected = index == selectedIndex.value,
            onClick = remember(stateHolder, index) { { stateHolder.changed(index) } }
        )
    }
}
