/*
 * Helpers for consuming XResult: handle runs one callback per case, and flowXResult wraps a
 * suspending result in a cold Flow that emits the data once or throws the Fail's exception.
 */
package com.pelralia.ns.data.model

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun <T> XResult<T>.handle(success: (T) -> Unit, fail: (Throwable) -> Unit) {
    if (this is XResult.Success<T>) {
        success(this.data)
    } else if (this is XResult.Fail) {
        fail(this.error)
    }
}

fun <T> flowXResult(
    block: suspend () -> XResult<T>
): Flow<T> = flow {
    when (val xrs = block()) {
        is XResult.Success -> emit(xrs.data)
        is XResult.Fail -> throw xrs.error
    }
}
