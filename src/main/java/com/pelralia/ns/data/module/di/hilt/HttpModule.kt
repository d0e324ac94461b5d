/*
 * Builds Retrofit instances from the two OkHttpClient factories; each call makes a fresh client
 * and Retrofit, with nothing cached.
 */
package com.pelralia.ns.data.module.di.hilt

import com.pelralia.ns.data.module.http.provideOKHttpClient
import com.pelralia.ns.data.module.http.provideOKHttpClientForDownload
import com.pelralia.ns.data.module.http.provideRetrofit

import retrofit2.Retrofit

object HttpModule {
    fun provideNormalRetrofit(): Retrofit = provideRetrofit(provideOKHttpClient())
    fun provideDownloadRetrofit(): Retrofit = provideRetrofit(provideOKHttpClientForDownload())
}
