/*
 * Holds two helpers. The first is a one-off probe that builds its own OkHttp client and Retrofit
 * instance against a given base URL and calls TestService.userDetail. The second is a suspend
 * extension that turns any Retrofit Call into a coroutine result. It does this by bridging
 * Retrofit's callback-based enqueue to a cancellable continuation, which resumes with the body or
 * with an exception.
 */
@file:JvmName("TestServiceKt")

package com.pelralia.ns.data.module.http.service

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Invocation
import retrofit2.Response
import retrofit2.Retrofit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

suspend fun testService(url: String) {
    //1.创建okHttpClient对象
    val mOKHttpClient = OkHttpClient.Builder().build()
    //2.创建Retrofit对象
    val retrofit: Retrofit = Retrofit.Builder()
        .client(mOKHttpClient)
        .baseUrl(url)
        .build()
    val service: TestService = retrofit.create(TestService::class.java)
    // Any failure is printed and swallowed, so callers of testService never see an exception and
    // get no result back.
    try {
        service.userDetail("")
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}

suspend fun <T> Call<T>.await(): T {
    return suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation {
            cancel()
        }
        try {
            enqueue(object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    if (response.isSuccessful) {
                        val body = response.body()
                        // A successful status with no body, such as an empty 204 reply, cannot
                        // satisfy the non-null T, so it becomes an exception instead.
                        if (body == null) {
                            // Retrofit tags each request it builds with the invoked interface
                            // method; the non-null assertion assumes this Call came from a
                            // Retrofit service.
                            val invocation = call.request().tag(Invocation::class.java)!!
                            val method = invocation.method()
                            val e = KotlinNullPointerException(
                                               "Response from " +
                                               method.declaringClass.name +
                                               '.' + method.name +
                                               " was null but response body type was declared as non-null"
                                                       )
                            continuation.resumeWithException(e)
                        } else {
                            continuation.resume(body)
                        }
                    } else {

                        // Any status outside 200–299 surfaces as an HttpException that carries the
                        // raw response.
                        continuation.resumeWithException(HttpException(response))
                    }
                }

                override fun onFailure(call: Call<T>, t: Throwable) {
                    continuation.resumeWithException(t)
                }
            })
        } catch (ex: Throwable) {
            continuation.resumeWithException(ex)
        }
    }
}
