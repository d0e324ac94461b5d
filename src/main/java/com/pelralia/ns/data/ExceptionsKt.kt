/*
 * Maps any Throwable to a user-facing Chinese message, first printing its stack trace. The first
 * matching branch wins, covering timeouts, missing network, connection and TLS errors, data
 * handling, parsing, app errors and HTTP errors, with a fallback for anything else. Only an
 * ApiException whose code is TOKEN_TIME_INVALID, with handleResult true, also notifies UserHolder,
 * so callers wanting just the text pass false.
 */
@file:JvmName("ExceptionsKt")

package com.pelralia.ns.data

import android.accounts.NetworkErrorException
import android.content.res.Resources
import android.util.MalformedJsonException
import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.model.ApiException
import com.pelralia.ns.data.model.MyException
import com.google.gson.JsonSyntaxException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONException
import retrofit2.HttpException

fun parseException(e: Throwable, handleResult: Boolean = true): String {
    e.printStackTrace()
    return when (e) {
        is SocketTimeoutException, is TimeoutCancellationException -> "请求超时,请重试"

        is UnknownHostException -> "当前无网络，请检查你的网络设置"

        is ConnectException, is NetworkErrorException -> "网络错误,请确保网络通畅"

        is SSLHandshakeException -> "网络异常,如使用网络代理,请关闭后重试"

        is NullPointerException,
        is ClassCastException,
        is Resources.NotFoundException,
        is MalformedJsonException,
        -> "数据处理异常"

        is JsonSyntaxException,
        is JSONException,
        -> "数据解析异常"

        is MyException -> {
            // ApiException is checked inside the MyException branch, so it is presumably a
            // MyException subtype.
            if (handleResult && e is ApiException) {
                when (e.code) {
                    TOKEN_TIME_INVALID -> {
                        UserHolder.notifyTokenInvalid()
                    }
                }
            }
            // The text falls back to localizedMessage, then to a generic failure message.
            e.message ?: e.localizedMessage ?: "获取网络数据失败"
        }

        is HttpException -> {
            //网络异常
            e.code()
            e.message()
            "网络请求异常"
        }

        else -> {
            "${e.message ?: "操作失败"} "
        }
    }

}

/**
 * Result codes compared with ApiException.code; only 102 triggers the notification here.
 */
const val TOKEN_TIME_INVALID = 102
const val USER_NOT_EXIST = 112
