/*
 * Suspends the calling coroutine for a fixed 50 milliseconds.
 */
package com.pelralia.ns.ui.device.stove.mvi

import kotlinx.coroutines.delay

private suspend fun delayForTemp() {
    delay(50L)
}
