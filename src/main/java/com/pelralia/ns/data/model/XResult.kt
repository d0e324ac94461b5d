/*
 * Models an operation outcome as either a Success holding data or a Fail holding an Exception.
 */
package com.pelralia.ns.data.model

sealed class XResult<out R> {
    data class Success<out T>(val data: T) : XResult<T>()
    data class Fail(val error: Exception) : XResult<Nothing>()

    companion object {
        fun <T> success(value: T): Success<T> = Success(value)
        fun fail(error: Exception): Fail = Fail(error)
    }
}
