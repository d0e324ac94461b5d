/*
 * Lazily builds and caches the client from provideOKHttpClientForDebug; RetrofitProviderForDebug
 * reads it once, at its own first get.
 */
package com.pelralia.ns.data.module.di.providers

import com.pelralia.ns.data.module.di.Dependency
import com.pelralia.ns.data.module.di.Provider
import com.pelralia.ns.data.module.http.provideOKHttpClientForDebug

import okhttp3.OkHttpClient

object OkHttpClientProviderForDebug : Dependency<OkHttpClient> by Provider({
    provideOKHttpClientForDebug()
})
