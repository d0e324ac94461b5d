/*
 * Contract for a cancellable countdown whose remaining count is exposed through index.
 */
package com.pelralia.ns.util.task

import java.util.concurrent.atomic.AtomicLong

internal interface Task {
    fun schedule(interval: Long, block: (Long) -> Unit)
    val index: AtomicLong

    fun cancel()
}
