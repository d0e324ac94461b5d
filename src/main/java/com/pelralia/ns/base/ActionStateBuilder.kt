/*
 * Keeps one optional callback per ActionState subtype, which callers set through the same-named
 * functions inside a builder block. handleActionState then invokes only the callback that matches
 * the incoming state. A callback left null makes that state a no-op, and setting one twice keeps
 * only the last.
 */
package com.pelralia.ns.base

class ActionStateBuilder<T> {

    var onIdle: ((ActionState.Idle) -> Unit)? = null
    var onStart: ((ActionState.Start) -> Unit)? = null
    var onProgress: ((ActionState.Progress) -> Unit)? = null
    /**
     * Only the success callback is typed by T, so convert can change the data type without
     * touching the other handlers.
     */
    var onSuccess: ((ActionState.Success<T>) -> Unit)? = null
    var onFail: ((ActionState.Fail) -> Unit)? = null
    var onCompleted: ((ActionState.Completed) -> Unit)? = null

    fun onIdle(action: (ActionState.Idle) -> Unit) {
        onIdle = action
    }

    fun onStart(action: (ActionState.Start) -> Unit) {
        onStart = action
    }


    fun onProgress(action: (ActionState.Progress) -> Unit) {
        onProgress = action
    }

    fun onSuccess(action: (ActionState.Success<T>) -> Unit) {
        onSuccess = action
    }

    fun onFail(action: (ActionState.Fail) -> Unit) {
        onFail = action
    }

    fun onCompleted(action: (ActionState.Completed) -> Unit) {
        onCompleted = action
    }
}
