/*
 * Adds throttleFirst, which passes a value only when more than thresholdMillis have passed since
 * the last value it passed.
 */
package com.pelralia.ns.base.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlin.jvm.internal.Ref

fun <T> Flow<T>.throttleFirst(thresholdMillis: Long): Flow<T> {
    return flow {
        // Starts at 0 and is created anew for each collection, so each collector's first value
        // passes.
        val lastTime = Ref.LongRef()
        collect { value ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - lastTime.element > thresholdMillis) {
                lastTime.element = currentTimeMillis
                emit(value)
            }
        }
    }
}
