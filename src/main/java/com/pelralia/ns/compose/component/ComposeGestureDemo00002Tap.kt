/*
 * Stores the tap position as text in the shared state, replacing any earlier gesture message.
 */
package com.pelralia.ns.compose.component

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class ComposeGestureDemo00002Tap(val info: MutableState<String>) : (Offset) -> Unit {
    override fun invoke(p1: Offset) {
        info.value = "onTap $p1"
    }
}
