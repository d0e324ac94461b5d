/*
 * Turns a backend HttpResponse envelope into either a converted value or a failure. The parse
 * helpers and parseDataZ return an XResult, while the X helpers return the value directly and
 * throw ApiException. Each one judges the outcome by the success flag and, on failure, carries the
 * code and message into ApiException; extSuccess looks only at code instead.
 */
@file:JvmName("HttpResponseKt")

package com.pelralia.ns.data.module.http

import com.pelralia.ns.data.model.ApiException
import com.pelralia.ns.data.model.XResult
import kotlin.coroutines.cancellation.CancellationException

//后端是否返回成功
val HttpResponse<*>.extSuccess: Boolean
    get() {
        return (code == 200)
    }

/**
 * 判断是否是成功
 */
@Deprecated("delete 只检查了结果 没有处理步骤")
fun HttpResponse<*>.parseBoolean(): XResult<Boolean> {
    return try {
        if (success) {
            XResult.success(true)
        } else {
            XResult.fail(ApiException(code, message))
        }
    } catch (e: Exception) {
        XResult.fail(e)
    }
}

@Deprecated("delete 只检查了结果 没有处理步骤")
fun <T, R> HttpResponse<T>.parseData(convert: (T) -> R): XResult<R> {
    return try {
        if (success) {
            XResult.success(convert(data))
        } else {
            XResult.fail(ApiException(code, message))
        }
    } catch (e: Exception) {
        XResult.fail(e)
    }
}

/**
 * 解析网络请求结果
 * @param block 网络请求方法
 * @param convert 数据转换结果
 */
suspend fun <T, R> parseDataZ(block: suspend () -> HttpResponse<T>, convert: (T) -> R): XResult<R> {
    return try {
        val response = block()//网络请求结果到达
        if (response.success) {
            XResult.success(convert(response.data))
        } else {
            XResult.fail(ApiException(response.code, response.message))
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Other exceptions thrown by the request itself also land here, so callers get a failure result
        // instead of a throw.
        XResult.fail(e)
    }
}

/**
 *  网络请求返回结果解析
 *
 */
fun <T, R> HttpResponse<T>.parseDataX(convert: (T) -> R): R {
    return try {
        if (success) {
            convert(data)
        } else {
            throw ApiException(code, message)
        }
    } catch (e: Exception) {
        throw ApiException(code, message)
    }
}

/**
 *  Boolean 返回场景判断
 */
fun HttpResponse<*>.parseBooleanX(): Boolean {
    if (success) {
        return true
    } else {
        throw ApiException(code, message)
    }
}
