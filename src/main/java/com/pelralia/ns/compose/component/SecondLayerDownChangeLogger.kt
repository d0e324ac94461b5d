/*
 * Logs during the Final pass, which follows Main, so the printed consumed-down flag shows any
 * consumption made in the Main pass.
 */
package com.pelralia.ns.compose.component

import android.util.Log
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

suspend fun AwaitPointerEventScope.secondLayerDownChangeLogger(): Int {
    val event = this.awaitPointerEvent(pass = PointerEventPass.Final)
    return Log.d("compose_study", "second layer  downChange: ${event.changes[0].consumed.downChange}")
}
