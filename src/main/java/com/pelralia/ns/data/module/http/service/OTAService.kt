/*
 * Retrofit contract for firmware update endpoints: three GET calls that look up a package for a
 * device and version, and one form POST that reports an upgrade outcome. Every call is a suspend
 * function returning the OTAResult envelope.
 */
package com.pelralia.ns.data.module.http.service

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface OTAService {

    /**
     * The Kotlin parameter productId is sent under the query key projectId, the same key detail
     * uses.
     */
    @GET("/api/app/version/v2/dtu")
    suspend fun detailDeviceV2(
        @Query("deviceId") deviceId: String,
        @Query("projectId") productId: String,
        @Query("signature") signature: String,
        @Query("version") version: String
    ): OTAResult<OTADetailResp>

    @GET("/api/app/version/dtu")
    suspend fun detail(
        @Query("deviceId") deviceId: String,
        @Query("projectId") projectId: String,
        @Query("signature") signature: String,
        @Query("version") version: String
    ): OTAResult<OTADetailResp>

    /**
     * Returns a star-projected envelope, so callers must cast data themselves; a null remark
     * leaves that query parameter out of the URL.
     */
    @GET("/api/device/version/dtu")
    suspend fun detailDevice(
        @Query("deviceId") deviceId: String,
        @Query("productId") productId: String,
        @Query("signature") signature: String,
        @Query("version") version: String,
        @Query("productModel") productModel: String,
        @Query("hardwareModel") hardwareModel: String,
        @Query("remark") remark: String? = null
    ): OTAResult<*>

    /**
     * Arguments go as form-encoded body fields; result is an Int here, not a Boolean as in
     * OTADetailResp.
     */
    @FormUrlEncoded
    @POST("/api/device/version/dtuUpgradeResult")
    suspend fun update(
        @Field("result") result: Int,
        @Field("deviceId") deviceId: String,
        @Field("signature") signature: String,
        @Field("productId") productId: String,
        @Field("version") version: String,
    ): OTAResult<*>
}
