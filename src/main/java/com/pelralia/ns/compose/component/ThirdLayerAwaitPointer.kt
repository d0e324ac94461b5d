/*
 * Suspends until one pointer event arrives in the Main pass, then logs a fixed marker without
 * reading the event.
 */
package com.pelralia.ns.compose.component

import android.util.Log
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

suspend fun AwaitPointerEventScope.thirdLayerAwaitPointer() {
    this.awaitPointerEvent(pass = PointerEventPass.Main)
    Log.d("compose_study", "third layer")
}
