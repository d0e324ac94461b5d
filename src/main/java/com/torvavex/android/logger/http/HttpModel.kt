/*
 * Holds one Retrofit ApiService for a host, built through a lazy chain: first access to service
 * creates the OkHttpClient, then Retrofit with a Gson converter, then the service proxy.
 */
package com.torvavex.android.logger.http

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

internal class HttpModel constructor(host: String,
                                     debug: Boolean = true,
                                     httpClientBuilder: OkHttpClient.Builder.() -> Unit = {},
) {
    companion object {
        private var TAG: String = HttpModel::class.java.simpleName

        private var DEBUG_HOST: String = "https://app-test.logger.example/"
        private var REL_HOST: String = "https://app.logger.example/"
    }

    // An empty host falls back to REL_HOST; Retrofit's baseUrl needs a trailing slash.
    private val mHost: String = if (host.isEmpty()) REL_HOST else host

    // SYNCHRONIZED makes concurrent first calls build only one client.
    private val okHttpClient: OkHttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS).apply {
                // The caller's block runs after the 30-second timeouts are set, so it can override
                // them.
                this.apply(httpClientBuilder)
            }
            .build()
    }

    private val retrofit: Retrofit by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(mHost)
            .build()
    }

    private val apiService: ApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        retrofit.create(ApiService::class.java)
    }

    internal val service: ApiService
        get() = apiService
}
