/*
 * Checks for a newer app build and downloads the APK. check fetches the version JSON through the
 * UserService from UserServiceProvider and builds CheckData from it. Size is left at its default
 * of 0. download uses its own lazily built OkHttpClient, Retrofit and BuguAPKService chain, which
 * is created on the first download.
 */
package com.pelralia.ns.data.repository.apk

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.module.di.providers.UserServiceProvider
import com.pelralia.ns.data.module.http.provideOKHttpClient
import com.pelralia.ns.data.module.http.provideRetrofit
import com.pelralia.ns.data.module.http.service.BuguAPKService
import com.pelralia.ns.data.module.http.service.UserService
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit

/**
 * @ClassName: APK更新检测网络请求
 */
class UpdateAPKSourceImpl : UpdateAPKSource {

    companion object {
        /** The update host; the system property ns.update.url points the app at another one (the stand-in, in runs here). */
        private val UPDATE_HOST get() = System.getProperty("ns.update.url") ?: "https://updates.example/"
        /**
         * Custom getters recompute both URLs on every read, so a change to the system property
         * affects later checks.
         */
        private val SERVER_APK_DOWN_URL_CHECK get() = "${UPDATE_HOST}version.json"
        private val SERVER_APK_DOWN_URL get() = "${UPDATE_HOST}app.apk"
    }

    private val httpClient: OkHttpClient by lazy {
        provideOKHttpClient()
    }

    private val retrofit: Retrofit by lazy {
        provideRetrofit(httpClient, "https://api.example/api/application/")
    }

    private val apkService: BuguAPKService by lazy {
        retrofit.create(BuguAPKService::class.java)
    }

    private val userService: UserService by UserServiceProvider.lazyGet()

    override suspend fun check(apk: String): CheckData? {
        val resp = userService.check(SERVER_APK_DOWN_URL_CHECK)
        LogUtil.i("resp = $resp", "ccccccc_okh")
        // A null response or missing fields turn into empty strings, so this implementation never
        // returns null.
        val ver = resp?.versionCode ?: ""
        val desc = resp?.desc ?: ""
        // The download URL is always the fixed app.apk path under the update host and is never
        // taken from the response.
        return CheckData(SERVER_APK_DOWN_URL, ver, desc)
    }

    override suspend fun download(url: String): ResponseBody {
        // The first call here triggers the lazy creation of httpClient, then retrofit, then
        // apkService.
        return apkService.download(url)
    }
}
