/*
 * Models an operation's outcome as success with data, error with an exception, or loading.
 */
package com.pelralia.ns.data.usecase.core.result

sealed class Result<out R> private constructor() {

    data class Success<out T>(val data: T) : Result<T>()

    data class Error(val exception: Exception) : Result<Nothing>()
    object Loading : Result<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            // Loading is an object, so it matches by equality with no is-check.
            Loading -> "Loading"
        }
    }
}
