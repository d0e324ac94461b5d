/*
 * Retrofit contract for the app's account API. It covers login by password or message code,
 * captcha and code requests, password setup, token refresh, MQTT registration, profile edits,
 * avatar upload and account cancellation. Eleven calls carry the session token in an appToken
 * header, while sendCode, swipePic, check, login and validateCode send none. Most replies arrive
 * wrapped in HttpResponse, and methods declared with a star projection leave the payload type to
 * the caller.
 */
package com.pelralia.ns.data.module.http.service

import com.pelralia.ns.data.module.http.HttpResponse
import com.pelralia.ns.data.module.http.resp.CheckNengLvAppResp
import com.pelralia.ns.data.module.http.resp.MqttInfoResp
import com.pelralia.ns.data.module.http.resp.TokenResp
import com.pelralia.ns.data.module.http.resp.UserDetailResp
import com.pelralia.ns.data.module.http.resp.UserResp
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

interface UserService {

    @POST("/web/api/app/user/mqtt/register")
    suspend fun registerMqtt(@Header("appToken")appToken:String):HttpResponse<MqttInfoResp>

    /**
     * Two separate flags are queried: existsPassword reads the password endpoint and
     * existsLoginPassword reads the login-password one, matching setPassword and setLoginPassword
     * below.
     */
    @GET("/web/api/app/user/exists/password")
    suspend fun existsPassword(@Header("appToken") appToken: String): HttpResponse<Boolean>

    @GET("/web/api/app/user/exists/loginPassword")
    suspend fun existsLoginPassword(@Header("appToken") appToken: String): HttpResponse<Boolean>

    @FormUrlEncoded
    @POST("/web/api/app/user/sendMessage")
    suspend fun sendCode(
        @Field("xPos") xPos: String,
        @Field("phone") phone: String
    ): HttpResponse<*>

    @GET("/web/api/app/user/captcha/image")
    suspend fun swipePic(): HttpResponse<*>

    /**
     * The caller supplies a complete URL that replaces the base URL, and the reply is parsed
     * directly as CheckNengLvAppResp without the HttpResponse wrapper.
     */
    @GET
    suspend fun check(@Url url: String): CheckNengLvAppResp

    /**
     * appType and appVersion have defaults, so callers may pass only phone and password;
     * validateCode uses the same defaults and also returns UserResp.
     */
    @FormUrlEncoded
    @POST("/web/api/app/user/login")
    suspend fun login(
        @Field("phone") phone: String,
        @Field("password") password: String,
        @Field("appType") appType: Int = 1,
        @Field("appVersion") appVersion: String = "1.8.226"
    ): HttpResponse<UserResp>

    @FormUrlEncoded
    @POST("/web/api/app/user/verify/messageCode")
    suspend fun validateCode(
        @Field("code") code: String,
        @Field("phone") phone: String,
        @Field("appType") appType: Int = 1,
        @Field("appVersion") appVersion: String = "1.8.226"
    ): HttpResponse<UserResp>

    /**
     * Sends the current token in the header and gets a TokenResp back in the usual envelope.
     */
    @GET("/web/api/app/user/refreshToken")
    suspend fun refreshToken(@Header("appToken")appToken:String):HttpResponse<TokenResp>

    @FormUrlEncoded
    @POST("/web/api/app/user/setPassword")
    suspend fun setPassword(
        @Header("appToken") appToken: String,
        @Field("password") password: String
    ): HttpResponse<*>

    @FormUrlEncoded
    @POST("/web/api/app/user/set/loginPassword")
    suspend fun setLoginPassword(
        @Header("appToken") appToken: String,
        @Field("password") password: String
    ): HttpResponse<*>

    @GET("/web/api/app/user/detail")
    suspend fun userDetail(@Header("appToken") appToken: String): HttpResponse<UserDetailResp>

    @POST("/web/api/app/user/cancel")
    suspend fun cancelUser(@Header("appToken") appToken: String): HttpResponse<*>

    @FormUrlEncoded
    @POST("/web/api/app/user/update/nickName")
    suspend fun updateNickName(
        @Header("appToken") appToken: String,
        @Field("nickName") nickName: String
    ): HttpResponse<*>

    /**
     * Sends a single multipart part; the caller builds it, including its form field name and file
     * body.
     */
    @Multipart
    @POST("/web/api/app/user/upload/headImg")
    suspend fun uploadHead(
        @Header("appToken")appToken:String,
        @Part map:MultipartBody.Part
    ):HttpResponse<*>

    /**
     * Sends the new phone and the code together as form fields, with the token in the header.
     */
    @FormUrlEncoded
    @POST("/web/api/app/user/update/phone")
    suspend fun updatePhone(
        @Header("appToken") appToken: String,
        @Field("phone") phone: String,
        @Field("code") code: String
    ): HttpResponse<*>

}
