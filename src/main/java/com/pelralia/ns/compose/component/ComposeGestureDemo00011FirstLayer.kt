package com.pelralia.ns.compose.component

import android.util.Log
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

// Restricted suspension: awaitPointerEvent may only be called with the scope as extension receiver
val composeGestureDemo00011FirstLayer: suspend AwaitPointerEventScope.() -> Unit = {
    awaitPointerEvent(PointerEventPass.Initial)
    Log.d("compose_study", "first layer")
}
