package com.pelralia.ns.base

/**
 * 异步Action的结果
 *
 * [Param]表明异步执行的参数类型
 * [RESP]表明返回成功时data的类型
 *
 * @see ActionState
 * */
sealed interface ActionParamState<out Param, out RESP> {
    /**
     * 异步方法的参数
     * */
    val param: Param?

    /**
     * 空闲，可以发起
     * */
    class Idle<out Param>(override val param: Param? = null) : ActionParamState<Param, Nothing>

    /**
     * 开始
     * */
    class Start<out Param>(val msg: String = "", override val param: Param? = null) :
        ActionParamState<Param, Nothing>

    /**
     * 进度
     * */
    class Progress<out Param>(
        val progress: Int,
        val msg: String = "",
        override val param: Param? = null
    ) : ActionParamState<Param, Nothing>

    /**
     * 异步方法成功
     *
     * @param data 返回的数据
     * @param msg 相关信息
     * @param param 异步方法的参数
     * */
    class Success<out Param, out RESP>(
        val data: RESP,
        val msg: String = "",
        override val param: Param? = null
    ) : ActionParamState<Param, RESP>

    /**
     * 异步方法失败
     *
     * @param msg 错误信息
     * @param cause 异常
     * @param param 异步方法的参数
     * */
    class Fail<out Param>(
        val msg: String = "",
        val cause: Throwable? = null,
        override val param: Param? = null
    ) : ActionParamState<Param, Nothing>

    /**
     * 异步方法执行完成
     *
     * @param param 异步方法的参数
     * */
    class Completed<out Param>(override val param: Param? = null) : ActionParamState<Param, Nothing>
}
