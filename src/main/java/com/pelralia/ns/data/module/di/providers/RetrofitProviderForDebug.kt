package com.pelralia.ns.data.module.di.providers

import com.pelralia.ns.data.module.di.Dependency
import com.pelralia.ns.data.module.di.Provider
import com.pelralia.ns.data.module.http.provideRetrofit

import retrofit2.Retrofit

/**
 * Reads OkHttpClientProviderForDebug at first get; resetting that client won't rebuild this.
 */
object RetrofitProviderForDebug : Dependency<Retrofit> by Provider({
    provideRetrofit(OkHttpClientProviderForDebug.get())
})
