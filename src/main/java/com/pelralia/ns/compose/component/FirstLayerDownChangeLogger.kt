/*
 * Waits for one pointer event in the Initial pass, which runs before Main, and logs the first
 * change's consumed-down flag.
 */
package com.pelralia.ns.compose.component

import android.util.Log
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

suspend fun AwaitPointerEventScope.firstLayerDownChangeLogger(): Int {
    val event = this.awaitPointerEvent(pass = PointerEventPass.Initial)
    // Returns the Int from Log.d and reads index 0, so the event needs at least one change.
    return Log.d("compose_study", "first layer  downChange: ${event.changes[0].consumed.downChange}")
}
