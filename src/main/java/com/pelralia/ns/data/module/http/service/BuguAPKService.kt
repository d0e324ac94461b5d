/*
 * Checks for and downloads application packages through Retrofit using absolute URLs. createUrl
 * builds the check URL, check returns a CheckResp, and download streams the response body.
 */
package com.pelralia.ns.data.module.http.service

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface BuguAPKService {

    companion object {

        const val DOWN_URL = "https://app.vendor-cloud.example/api/application/"

        private const val CHECK =
            "https://app.vendor-cloud.example/api/application/latestApplication?identify=%s&type=1&domain=%d"

        /**
         * For example, createUrl("demo") fills identify=demo and domain=1, while release = false
         * gives domain=0.
         */
        fun createUrl(apk: String, release: Boolean = true): String {
            return String.format(CHECK, apk, if (release) 1 else 0)
        }
    }

    @GET
    suspend fun check(@Url url: String): CheckResp

    /**
     * The body is streamed rather than buffered in memory, so the caller must read and close it.
     */
    @Streaming
    @GET
    suspend fun download(@Url url: String): ResponseBody

    data class CheckResp(
        val recordId: String?,
        val size: Float?,
        val build: Int?,
        val createTime: String?,
        val success: Boolean?,
        val updateTime: String?,
        val describe: String?,
        val version: String?,
        val url: String?,
        val reportTime: String?
    )
}
