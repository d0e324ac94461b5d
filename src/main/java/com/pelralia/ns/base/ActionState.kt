/*
 * Parameterless counterpart of ActionParamState: Idle and Completed are singletons, the other
 * states are data classes compared by value, and only Success carries typed data.
 */
package com.pelralia.ns.base

/**
 * Covariant T together with Nothing in the other states lets each of them be used as
 * ActionState<T> for any T.
 */
sealed class ActionState<out T> {
    /**
     * 空闲，可以发起
     * */
    object Idle : ActionState<Nothing>()

    /**
     * 开始
     * */
    data class Start(val msg: String = "") : ActionState<Nothing>()

    /**
     * 进度
     * */
    data class Progress(
        val progress: Int,
        val msg: String = ""
    ) : ActionState<Nothing>()

    /**
     * 异步方法成功
     * */
    data class Success<out T>(
        val data: T,
        val msg: String = "",
        val param: Any? = null
    ) : ActionState<T>()

    /**
     * 异步方法失败
     * */
    data class Fail(
        val msg: String = "",
        val cause: Throwable? = null
    ) : ActionState<Nothing>()

    /**
     * 异步方法执行完成
     * */
    object Completed : ActionState<Nothing>()
}
