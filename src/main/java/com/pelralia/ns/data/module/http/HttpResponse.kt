package com.pelralia.ns.data.module.http

/**
后端标准结果
 */
data class HttpResponse<T>(
    val code: Int,//返回码 200 成功 其他失败
    val message: String? = null,//错误信息
    val data: T,//回调数据
    /**
     *  后端返回是否成功 true:成功 false:失败
     */
    val success: Boolean,
)
