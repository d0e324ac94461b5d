package com.pelralia.ns.data.module.di.providers

import com.pelralia.ns.data.module.di.Dependency
import com.pelralia.ns.data.module.di.Provider
import com.pelralia.ns.data.module.http.provideRetrofit

import retrofit2.Retrofit

/**
 * Reads OkHttpClientProvider2222 at first get; resetting that client won't rebuild this.
 */
object RetrofitProvider222 : Dependency<Retrofit> by Provider({
    provideRetrofit(OkHttpClientProvider2222.get())
})
