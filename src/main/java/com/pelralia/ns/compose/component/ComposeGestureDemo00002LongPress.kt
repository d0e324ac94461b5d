/*
 * Writes the long-press position into the shared text state, overwriting whatever the previous
 * gesture wrote.
 */
package com.pelralia.ns.compose.component

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class ComposeGestureDemo00002LongPress(val info: MutableState<String>) : (Offset) -> Unit {
    override fun invoke(p1: Offset) {
        info.value = "onLongPress $p1"
    }
}
