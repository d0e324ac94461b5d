/*
 * Builds and caches one Retrofit with provideRetrofitForDownLoad over
 * OkHttpClientForDownloadProvider's client, so the first get also initializes that client.
 */
package com.pelralia.ns.data.module.di.providers

import com.pelralia.ns.data.module.di.Dependency
import com.pelralia.ns.data.module.di.Provider
import com.pelralia.ns.data.module.http.provideRetrofitForDownLoad

import retrofit2.Retrofit

object RetrofitForDownloadProvider : Dependency<Retrofit> by Provider({
    provideRetrofitForDownLoad(OkHttpClientForDownloadProvider.get())
})
