/*
 * Reads one pointer event during the Initial pass, ahead of any Main-pass handler, and logs
 * whether its first change's down was consumed.
 */
package com.pelralia.ns.compose.component

import android.util.Log
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

suspend fun AwaitPointerEventScope.forDragCustomFirstLayerLogger(): Int {
    val event = this.awaitPointerEvent(pass = PointerEventPass.Initial)
    return Log.d("compose_study", "first layer  downChange: ${event.changes[0].consumed.downChange}")
}
