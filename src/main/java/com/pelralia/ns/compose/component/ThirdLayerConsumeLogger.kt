/*
 * Waits for a Main-pass pointer event, consumes a press or release on its first change, then logs
 * the consumed-down flag.
 */
package com.pelralia.ns.compose.component

import android.util.Log
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

suspend fun AwaitPointerEventScope.thirdLayerConsumeLogger(): Int {
    val event = this.awaitPointerEvent(pass = PointerEventPass.Main)
    val change = event.changes[0]
    // Moves keep pressed equal to previousPressed and are not consumed.
    if (change.pressed != change.previousPressed) {
        change.consume()
    }
    return Log.d("compose_study", "third layer  downChange: ${event.changes[0].consumed.downChange}")
}
