/*
 * OkHttp interceptor that sends each request, then inspects the JSON reply of requests carrying
 * the appToken header for business code 102. On 102 it logs in again with the credentials held in
 * UserHolder, blocking the network thread until that finishes, and retries the request once with
 * the new token. If the login fails, it calls UserHolder.notifyTokenInvalid. Any non-IO failure is
 * wrapped in an IOException, so OkHttp callers only see IOException.
 */
package com.pelralia.ns.data.module.http

import android.util.Log
import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.repository.UserRepositoryX
import com.pelralia.ns.data.usecase.login.LoginUseCase
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.CancellationException

/**
 * token 无效处理
 */
class TokenInvalidInterceptor : Interceptor {

    companion object {
        /**
         * While this is false, logger writes nothing.
         */
        private const val DEBUG = false
        private const val TOKEN = "appToken"
        private val gson = Gson()
        private val utf8  = Charset.forName("utf-8")

        @JvmStatic
        val INSTANCE = TokenInvalidInterceptor()

        /**
         * Because this is empty, check always returns false, so every request goes through the
         * token checks.
         */
        private val WHITE_LIST: Array<String> = arrayOf()

        private fun logger(msg: String, warn: Boolean = false) {
            if (DEBUG)
                if (warn) Log.w("TokenInvalidInterceptor", msg) else Log.d("TokenInvalidInterceptor", msg)
        }
    }

    /**
     * Throws IllegalStateException when the stored name or password is empty. Other failures,
     * apart from CancellationException, are rethrown so intercept can fall back to toLogin; a
     * cancellation is swallowed and the caller carries on as if the refresh worked.
     */
    private fun refreshToken() {
        logger("†††††††††† refresh start ", true)
        runCatching {
            runBlocking<Unit> {
                val name = UserHolder.sUserName
                val pwd = UserHolder.sPwd
                if (pwd.isEmpty() || name.isEmpty()) throw IllegalStateException("user info is null.")
                UserRepositoryX.loginWithPassword(name, pwd, true).also {
                    LoginUseCase.updateUserInternal(it, name)
                    logger("†††††††††† refresh result : $it ", true)
                }
            }
        }.onFailure {
            logger("†††††††††† refresh error : $it ", true)
            if (it !is CancellationException) {
                throw it
            }
        }
        logger("†††††††††† refresh end ", true)
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        return try {
            val request = chain.request()
            logger("start.... †††††††††† url:${request.url}")
            // The request is sent before any check, so every early return hands back this original
            // response.
            val proceed: Response = chain.proceed(request)
            if (check(request)) return proceed
            // Only requests that carried the appToken header are examined; others pass through
            // unchanged.
            val header = request.header(TOKEN)
            if (header.isNullOrEmpty()) {
                logger("†††††††††† no header end!")
                return proceed
            }
            val appToken = UserHolder.sToken
            logger("†††††††††† appToken:$appToken")
            // With no local token, a refresh is tried with any error ignored, and the original
            // response is returned without a retry.
            if (appToken.isEmpty()) {
                runCatching { refreshToken() }
                return proceed
            }

            var response = proceed
            // 校验业务状态
            response.body?.also { body ->
                body.contentType()?.let { type ->
                    type.charset(utf8)?.let { charset ->
                        val source = body.source()
                        source.request(Long.MAX_VALUE)
                        // Reading a clone of the fully buffered body leaves the original bytes
                        // unread, so the caller can still consume the response body.
                        val bodyString = source.buffer.clone().readString(charset)
                        // A body that is not valid JSON yields null and skips the code check.
                        runCatching { gson.fromJson(bodyString, HttpResponse::class.java) }.getOrNull()?.also {
                            logger("†††††††††† httpResponse.code:${it.code}")
                            // Business code 102 in the payload triggers a login refresh and one
                            // retry with the new token; the retried response is returned without
                            // being checked again. When the refresh fails, the 102 answer is
                            // returned and the user is sent to log in.
                            if (it.code == 102) {
                                try {
                                    refreshToken()
                                } catch (e: Exception) {
                                    toLogin(appToken)
                                    return proceed
                                }
                                // 刷新token 操作完成后 继续发起当前请求
                                proceed.close()
                                // header() replaces the old appToken value instead of adding a
                                // second one.
                                response = chain.proceed(request.newBuilder().header(TOKEN, UserHolder.sToken).build())
                            }
                        }
                    }
                }
            }
            response
        } catch (e: Exception) {
            // Non-IO errors are wrapped because OkHttp's interceptor contract only lets
            // IOException propagate cleanly to callers.
            e.printStackTrace()
            logger("†††††††††† error:$e")
            if (e is IOException) {
                throw e
            } else {
                throw IOException("处理失败", e)
            }
        }
    }

    /**
     * 检查白名单
     */
    private fun check(request: Request): Boolean {
        if (WHITE_LIST.isEmpty()) {
            return false
        }
        // Case-insensitive substring match against the full URL string, including any query.
        if (WHITE_LIST.any {
            request.url.toString().contains(it, ignoreCase = true)
        }) return true
        return false
    }

    private fun toLogin(token: String) {
        logger("token[$token] invalid !")
        UserHolder.notifyTokenInvalid()
    }
}
