package com.pelralia.ns.compose.ui.device.progress

import androidx.compose.runtime.State

/**
 * Suspends while the current onPreChanged callback decides whether the present progress may
 * change.
 */
private suspend fun canMoving(onPreChanged: State<suspend (Float) -> Boolean>, progress: State<Float>) = onPreChanged.value.invoke(progress.value)
