/*
 * Keeps at most one handler per state kind: each on-setter overwrites the stored handler, the
 * read-only properties expose the current one or null, and clear resets all six. Nothing here
 * invokes the handlers; they are only reachable through those properties. The class is internal
 * but @PublishedApi, so public inline functions may reference it.
 */
package com.pelralia.ns.base

/**
 * 回调内部实现
 * */
@PublishedApi
internal class ActionParamStateScopeInternal<REQ : Any, RESP : Any> : ActionParamStateScope<REQ,
        RESP> {

    /**
     * Read-only views of the private backing fields, so outside code can read handlers but change
     * them only through the interface setters or clear.
     */
    val onSuccess: (ActionParamStateScope<REQ, RESP>.(ActionParamState.Success<REQ, RESP>) -> Unit)?
        get() = _onSuccess
    val onFail: (ActionParamStateScope<REQ, RESP>.(ActionParamState.Fail<REQ>) -> Unit)?
        get() = _onFail
    val onCompleted: (ActionParamStateScope<REQ, RESP>.(ActionParamState.Completed<REQ>) -> Unit)?
        get() = _onCompleted
    val onIdle: (ActionParamStateScope<REQ, RESP>.(ActionParamState.Idle<REQ>) -> Unit)?
        get() = _onIdle
    val onStart: (ActionParamStateScope<REQ, RESP>.(ActionParamState.Start<REQ>) -> Unit)?
        get() = _onStart
    val onProgress: (ActionParamStateScope<REQ, RESP>.(ActionParamState.Progress<REQ>) -> Unit)?
        get() = _onProgress

    /**
     * Backing fields start as null, meaning no callback has been registered for that state.
     */
    private var _onIdle: (ActionParamStateScope<REQ, RESP>.(ActionParamState.Idle<REQ>) -> Unit)? =
        null
    private var _onStart: (ActionParamStateScope<REQ, RESP>.(ActionParamState.Start<REQ>) -> Unit)? =
        null
    private var _onFail: (ActionParamStateScope<REQ, RESP>.(ActionParamState.Fail<REQ>) -> Unit)? =
        null
    private var _onCompleted: (ActionParamStateScope<REQ, RESP>.(ActionParamState.Completed<REQ>) -> Unit)? =
        null
    private var _onProgress: (ActionParamStateScope<REQ, RESP>.(ActionParamState.Progress<REQ>) -> Unit)? =
        null
    private var _onSuccess: (ActionParamStateScope<REQ, RESP>.(ActionParamState.Success<REQ, RESP>) -> Unit)? =
        null

    /**
     * Each setter replaces any earlier handler, so registering onIdle twice keeps only the second
     * lambda.
     */
    override fun onIdle(action: ActionParamStateScope<REQ, RESP>.(ActionParamState.Idle<REQ>) -> Unit) {
        _onIdle = action
    }

    override fun onStart(action: ActionParamStateScope<REQ, RESP>.(ActionParamState.Start<REQ>) -> Unit) {
        _onStart = action
    }

    override fun onProgress(action: ActionParamStateScope<REQ, RESP>.(ActionParamState.Progress<REQ>) -> Unit) {
        _onProgress = action
    }

    override fun onSuccess(action: ActionParamStateScope<REQ, RESP>.(ActionParamState.Success<REQ, RESP>) -> Unit) {
        _onSuccess = action
    }

    override fun onFail(action: ActionParamStateScope<REQ, RESP>.(ActionParamState.Fail<REQ>) -> Unit) {
        _onFail = action
    }

    override fun onCompleted(action: ActionParamStateScope<REQ, RESP>.(ActionParamState.Completed<REQ>) -> Unit) {
        this._onCompleted = action
    }

    /**
     * Afterwards every property reads null until set again, and the dropped lambdas, with whatever
     * they capture, are no longer referenced from here.
     */
    fun clear() {
        _onIdle = null
        _onStart = null
        _onFail = null
        _onSuccess = null
        _onProgress = null
        _onCompleted = null
    }
}
