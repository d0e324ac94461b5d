package com.torvavex.android.logger.http

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Logger server endpoints, relative to HttpModel's host. Every answer is wrapped in HttpResult.
 */
internal interface ApiService {

    /**
     * Exchanges the app's id and key for an upload token, and tells whether the server takes
     * normal (custom point) logs now.
     */
    @FormUrlEncoded
    @POST("api/login")
    fun login(@Field("appId") appId: String, @Field("appKey") appKey: String): Call<HttpResult<LoginResult>>

    /**
     * Uploads one log file together with the fields of an UploadRequest.
     */
    @Multipart
    @POST("api/log/upload")
    fun upload(
        @Part("token") token: RequestBody,
        @Part("version") version: RequestBody,
        @Part("mobileModel") mobileModel: RequestBody,
        @Part file: MultipartBody.Part
    ): Call<HttpResult<Any>>
}

/**
 * The data of a login answer.
 */
internal data class LoginResult(val token: String?, val normal: Boolean)
