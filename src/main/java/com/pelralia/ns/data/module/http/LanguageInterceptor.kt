/*
 * Adds an Accept-Language header to every request, taken from the app locale's language code such
 * as "en". Using header() replaces any value the request already had.
 */
package com.pelralia.ns.data.module.http

import com.pelralia.ns.App
import com.pelralia.ns.base.extAppLocale
import okhttp3.Interceptor

class LanguageInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
        val original = chain.request()
        val requestBuilder = original.newBuilder()

        val language = extAppLocale(App.CONTEXT).language
        logger("Accept-Language:$language")
        requestBuilder
            .header("Accept-Language", language)

        val request = requestBuilder.build()
        return chain.proceed(request)
    }
}
