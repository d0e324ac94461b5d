package com.torvavex.android.logger.http

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Logger server endpoints, relative to HttpModel's host. Every answer is wrapped in HttpResult.
 */
internal interface ApiService {

    /**
     * Exchanges the app's id and key for an upload token (HttpResult.data).
     */
    @FormUrlEncoded
    @POST("api/login")
    fun login(@Field("appId") appId: String, @Field("appKey") appKey: String): Call<HttpResult<String>>

    /**
     * Whether the server currently accepts normal (custom point) logs for this token.
     */
    @GET("api/log/normal/check")
    fun checkNormal(@Header("token") token: String): Call<HttpResult<Boolean>>

    /**
     * Uploads one log file together with the fields of an UploadRequest.
     */
    @Multipart
    @POST("api/log/normal/upload")
    fun uploadNormal(
        @Header("token") token: String,
        @Part("version") version: RequestBody,
        @Part("mobileModel") mobileModel: RequestBody,
        @Part file: MultipartBody.Part
    ): Call<HttpResult<Any>>
}
