/*
 * Waits for one pointer event in the Final pass, after Main-pass handlers have run, and logs
 * whether the first change's down was consumed.
 */
package com.pelralia.ns.compose.component

import android.util.Log
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

suspend fun AwaitPointerEventScope.forDragCustomSecondLayerLogger(): Int {
    val event = this.awaitPointerEvent(pass = PointerEventPass.Final)
    return Log.d("compose_study", "second layer  downChange: ${event.changes[0].consumed.downChange}")
}
