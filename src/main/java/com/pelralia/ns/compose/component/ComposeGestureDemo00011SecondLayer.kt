package com.pelralia.ns.compose.component

import android.util.Log
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

// Restricted suspension: awaitPointerEvent may only be called with the scope as extension receiver
val composeGestureDemo00011SecondLayer: suspend AwaitPointerEventScope.() -> Unit = {
    awaitPointerEvent(PointerEventPass.Final)
    Log.d("compose_study", "second layer")
}
