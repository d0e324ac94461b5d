/*
 * Suspending press callback that overwrites the shared text with the press position, followed by
 * the string form of the press scope it received.
 */
package com.pelralia.ns.compose.component

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class ComposeGestureDemo00002Press(val info: MutableState<String>) :
    suspend (PressGestureScope, Offset) -> Unit {
    override suspend fun invoke(p1: PressGestureScope, p2: Offset) {
        info.value = "onPress $p2 $p1"
    }
}
