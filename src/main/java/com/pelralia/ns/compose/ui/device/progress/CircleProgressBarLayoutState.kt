/*
 * Creates a CircleProgressBarState once per composition position and attaches the text lambdas
 * afterwards, because the constructor takes no text parameters.
 */
package com.pelralia.ns.compose.ui.device.progress

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.CoroutineScope

@Composable
fun rememberCircleProgressBarState(
    progress: Float = 0f,
    maxF: Float,
    leftText: () -> String,
    rightText: () -> String,
    onTemperatureAction: (Float) -> Unit,
    scope: CoroutineScope = rememberCoroutineScope()
): CircleProgressBarState {
    // remember has no keys, so later changes to any argument, including maxF and the lambdas,
    // never reach the stored state.
    return remember {
        CircleProgressBarState(
            progress = progress,
            maxF = maxF,
            onTemperatureAction = onTemperatureAction,
            coroutineScope = scope,
        ).also {
            it.leftText = leftText
            it.rightText = rightText
        }
    }
}
