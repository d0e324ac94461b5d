/*
 * Builds the OkHttp clients and Retrofit instances used by the network layer. Each provide
 * function creates a fresh OkHttpClient from a shared builder setup and then applies the 15-second
 * timeouts. That setup adds the language header, TokenInvalidInterceptor and body logging, and
 * records call start, end and failure to OkHttpTag. Retrofit instances pair such a client with
 * Gson conversion and either a given host or BASE_URL.
 */
@file:JvmName("HttpsKt")

package com.pelralia.ns.data.module.http

import com.pelralia.ns.OkHttpTag
import com.pelralia.ns.base.LogUtil
import okhttp3.Call
import okhttp3.Dispatcher
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.internal.threadFactory
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The cloud's address; the system property ns.cloud.url points the app at another one (the stand-in, in runs here).
 */
private val BASE_URL get() = System.getProperty("ns.cloud.url") ?: "https://service.example/"

const val AGREEMENT = "https://service.example/protocol/register_agreement.html"
const val AGREEMENT_USER = "https://service.example/protocol/user_agreement.html"

/**
 * Both timeouts are in milliseconds, so 15000L is 15 seconds; they are kept as separate constants
 * so the download client can be tuned without touching the normal one.
 */
private const val TIME_OUT = 15000L
private const val DOWN_TIME_OUT = 15000L

internal fun logger(msg: String) {
    LogUtil.d(msg, "http", "module")
}

fun provideRetrofit(okHttpClient: OkHttpClient, host: String): Retrofit {
    return createRetrofit(okHttpClient, host).build()
}

/**
 * BASE_URL is a getter, so the system property is read again on every call rather than once.
 */
fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit {
    //当有多个后台地址时 修改此路径
    return createRetrofit(okHttpClient, BASE_URL).build()
}

fun provideRetrofitForDownLoad(okHttpClient: OkHttpClient): Retrofit {
    //当有多个后台地址时 修改此路径
    return createRetrofit(okHttpClient, BASE_URL).build()
}

fun provideOKHttpClient(): OkHttpClient {
    return createOKHttpClientBuilder()
        .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
        .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
        .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
        .build()
}

/**
 * 新异常情况捕获
 */
@Deprecated("debug")
fun provideOKHttpClientForDebug(): OkHttpClient {
    return createOKHttpClientBuilderForDebug()
        .connectTimeout(DOWN_TIME_OUT, TimeUnit.MILLISECONDS)
        .readTimeout(DOWN_TIME_OUT, TimeUnit.MILLISECONDS)
        .writeTimeout(DOWN_TIME_OUT, TimeUnit.MILLISECONDS)
        .build()
}

fun provideOKHttpClientForDownload(): OkHttpClient {
    return createOKHttpClientBuilder()
        .connectTimeout(DOWN_TIME_OUT, TimeUnit.MILLISECONDS)
        .readTimeout(DOWN_TIME_OUT, TimeUnit.MILLISECONDS)
        .writeTimeout(DOWN_TIME_OUT, TimeUnit.MILLISECONDS)
        .build()
}


private fun createRetrofit(okHttpClient: OkHttpClient, url: String): Retrofit.Builder {
    return Retrofit.Builder()
        .client(okHttpClient)
        .addConverterFactory(
            GsonConverterFactory.create()
        )
        .baseUrl(url)
}

private fun createOKHttpClientBuilder(): OkHttpClient.Builder {
    logger("createOKHttpClientBuilder")
    val builder = OkHttpClient.Builder()
    // Logging output goes to OkHttpTag rather than the default logger; at BODY level it records
    // headers and full request and response bodies.
    val logging = HttpLoggingInterceptor(logger = object : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            OkHttpTag.add("okhttp", message)
        }
    })
    builder.eventListener(object : EventListener() {
        override fun callStart(call: Call) {
            super.callStart(call)
            OkHttpTag.add("event", "【${call.request().url}】 #a")
        }

        // OkHttp finishes a call with either callEnd or callFailed, so the separator line is
        // written only after calls that complete.
        override fun callEnd(call: Call) {
            super.callEnd(call)
            OkHttpTag.add("event", "【${call.request().url}】 #z")
            OkHttpTag.add("event", "----------------------------------")
        }

        override fun callFailed(call: Call, ioe: IOException) {
            super.callFailed(call, ioe)
            OkHttpTag.add("event", "【${call.request().url}】#error ${ioe.message}")
        }
    } )
    logging.level = HttpLoggingInterceptor.Level.BODY
    // Application interceptors run in the order they are added, so the logger at the end sees the
    // Accept-Language header and whatever the token interceptor did to the request.
    builder.addInterceptor(LanguageInterceptor())
    builder.addInterceptor(TokenInvalidInterceptor.INSTANCE)
    builder.addInterceptor(logging)
    return builder
}

@Deprecated("test only")
private fun createOKHttpClientBuilderForDebug(): OkHttpClient.Builder {
    logger("createOKHttpClientBuilder")
    val builder = OkHttpClient.Builder()
    val logging = HttpLoggingInterceptor()
            .apply { level = HttpLoggingInterceptor.Level.NONE }

    // A core size of 0 with a SynchronousQueue means each task gets an idle or new thread, and
    // idle threads die after 60 seconds; tasks the executor rejects are only printed, never run.
    val executor = ThreadPoolExecutor(
        0, Int.MAX_VALUE, 60, TimeUnit.SECONDS,
        SynchronousQueue(), threadFactory("Xpl Dispatcher", false)
    ) {
            runnable, threadPoolExecutor ->
            val msg = "<<<< error $runnable >>>>>>"//被拒绝的任务只打印信息
            println(msg)
    }

    val dispatcher = Dispatcher(executor)
    dispatcher.maxRequests //最大并发请求数

    builder.dispatcher(dispatcher)
        .addInterceptor(logging)
        .addInterceptor(object : Interceptor {//添加自定义拦截器
        override fun intercept(chain: Interceptor.Chain): Response {
            throw ArithmeticException("测试自定义拦截器异常");
        }
    })

    return builder
}

/**
 * The reified type lets callers write retrofit.extCreate<Api>() instead of passing
 * Api::class.java.
 */
inline fun <reified S> Retrofit.extCreate(): S = create(S::class.java)
