@file:JvmName("ResultKt")

package com.pelralia.ns.data.usecase.core.result

import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * `true` if [Result] is of type [Success] & holds non-null [Success.data].
 */
val Result<*>.succeeded
    get() = this is Result.Success && data != null


/**
 * Returns success.`data` if it exists and is non-null, otherwise [fallback].
 */
fun <T> Result<T>.successOr(fallback: T): T {
    // A Success holding null also yields the fallback, because the elvis operator cannot tell null
    // data from a non-success.
    return (this as? Result.Success<T>)?.data ?: fallback
}

/**
 * Returns success.`data`. If exist, otherwise return null
 */
fun <T> Result<T>.getData(): T? {
    return (this as? Result.Success<T>)?.data
}

/**
 * Error and Loading leave the holder unchanged, so the last successful value stays visible.
 */
fun <T> Result<T>.updateOnSuccess(liveData: MutableLiveData<T>) {
    if (this is Result.Success<T>) {
        liveData.value = this.data
    }
}


/**
 * Only Success writes; Error and Loading keep the current state value.
 */
fun <T> Result<T>.updateOnSuccess(stateFlow: MutableStateFlow<T>) {
    if (this is Result.Success) {
        stateFlow.value = this.data
    }
}
