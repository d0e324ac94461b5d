/*
 * Records a double tap by writing its position into the shared text state, replacing any earlier
 * message.
 */
package com.pelralia.ns.compose.component

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class ComposeGestureDemo00002DoubleTap(val info: MutableState<String>) : (Offset) -> Unit {
    override fun invoke(p1: Offset) {
        info.value = "onDoubleTap $p1"
    }
}
