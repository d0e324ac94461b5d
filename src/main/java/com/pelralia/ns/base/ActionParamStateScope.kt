/*
 * Declares a callback registry with one setter per ActionParamState subtype; each handler gets the
 * matching state and runs with the scope itself as receiver, so a handler can register further
 * handlers.
 */
package com.pelralia.ns.base

/**
 * REQ and RESP are non-null bounds matching the param and data types of the states handed to the
 * handlers.
 */
interface ActionParamStateScope<REQ : Any, RESP : Any> {

    /**
     * 空闲，可以重新发起请求
     * */
    fun onIdle(action: ActionParamStateScope<REQ, RESP>.(ActionParamState.Idle<REQ>) -> Unit)

    /**
     * 开始执行
     * */
    fun onStart(action: ActionParamStateScope<REQ, RESP>.(ActionParamState.Start<REQ>) -> Unit)

    /**
     * 进度，如果执行的方法有多项进度，可以根据[ActionParamState.Progress.msg]判断
     * */
    fun onProgress(action: ActionParamStateScope<REQ, RESP>.(ActionParamState.Progress<REQ>) -> Unit)

    /**
     * 执行成功
     * */
    fun onSuccess(action: ActionParamStateScope<REQ, RESP>.(ActionParamState.Success<REQ, RESP>) -> Unit)

    /**
     * 执行失败
     * */
    fun onFail(action: ActionParamStateScope<REQ, RESP>.(ActionParamState.Fail<REQ>) -> Unit)

    /**
     * 执行完成
     * */
    fun onCompleted(action: ActionParamStateScope<REQ, RESP>.(ActionParamState.Completed<REQ>) -> Unit)

}
