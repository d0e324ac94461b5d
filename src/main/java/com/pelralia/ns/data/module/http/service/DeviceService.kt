/*
 * Declares the Retrofit calls for device lookup, binding, renaming, deletion, fault text,
 * water-gas statistics, property writes, stove output mode and scheduled times. Every call is a
 * suspend function that takes the caller's appToken as a header and returns an HttpResponse
 * wrapper. The device's mac is sent under the name mac, except in getStoveSetting, waterGasRecord
 * and the schedule calls, which send it as deviceName. Form-encoded POSTs send their arguments as
 * key-value fields, while updateStoveSetting posts a body that the caller builds.
 */
package com.pelralia.ns.data.module.http.service

import com.pelralia.ns.data.module.http.HttpResponse
import com.pelralia.ns.data.module.http.resp.AppointmentResp
import com.pelralia.ns.data.module.http.resp.DeviceDetailResp
import com.pelralia.ns.data.module.http.resp.DeviceResp
import com.pelralia.ns.data.module.http.resp.GetProductResp
import com.pelralia.ns.data.module.http.resp.ProductResp
import com.pelralia.ns.data.module.http.resp.StatisticalResp
import com.pelralia.ns.data.module.http.resp.StoveSettingResp
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface DeviceService {

    @GET("/web/api/app/device/detail")
    suspend fun detail(
        @Header("appToken") appToken: String,
        @Query("mac") mac: String
    ): HttpResponse<DeviceDetailResp>

    /**
     * The result data is typed Any, so the caller must check its shape itself.
     */
    @GET("/web/api/app/device/online/status")
    suspend fun status(
        @Header("appToken") appToken: String,
        @Query("mac") mac: String
    ): HttpResponse<Any>

    @GET("/web/api/app/device/productList")
    suspend fun productList(@Header("appToken") appToken: String): HttpResponse<List<ProductResp>>


    /**
     * Sends mac and code as form fields, and both must be non-null strings.
     */
    @FormUrlEncoded
    @POST("/web/api/app/device/bind")
    suspend fun bind(
        @Header("appToken") appToken: String,
        @Field("mac") mac: String,
        @Field("code") code: String
    ): HttpResponse<Any>


    @GET("/web/api/app/device/list")
    suspend fun list(@Header("appToken") appToken: String): HttpResponse<List<DeviceResp>>

    @FormUrlEncoded
    @POST("/web/api/app/device/update/deviceNickName")
    suspend fun updateName(
        @Header("appToken") appToken: String,
        @Field("mac") mac: String,
        @Field("deviceNickName") deviceNickName: String
    ): HttpResponse<Any>

    /**
     * Returns the fault text for an error code as a plain string. Heating-stove codes go through
     * errorDetailForHeatingStove instead.
     */
    @GET("/web/api/app/device/fault/descrption")
    suspend fun errorDetail(
        @Header("appToken") appToken: String,
        @Query("errorCode") errorCode: String
    ): HttpResponse<String>

    @GET("/web/api/app/device/heatingFurnace/fault/description")
    suspend fun errorDetailForHeatingStove(
        @Header("appToken") appToken: String,
        @Query("errorCode") errorCode: String
    ): HttpResponse<String>

    /**
     * The Kotlin parameter is named mac, but it is sent as the deviceName query parameter.
     */
    @GET("/web/api/app/device/getOutMode")
    suspend fun getStoveSetting(
        @Header("appToken") appToken: String,
        @Query("deviceName") mac: String
    ): HttpResponse<StoveSettingResp>

    /**
     * cycle is sent as timeType and type as type, both as integer query values with no range check
     * here.
     */
    @GET("/web/api/app/device/waterGas/record")
    suspend fun waterGasRecord(
        @Header("appToken") appToken: String,
        @Query("deviceName") mac: String,
        @Query("timeType") cycle: Int,
        @Query("type") type: Int
    ): HttpResponse<StatisticalResp>

    /**
     * propertyValue goes out as an integer form field, so this call can only write whole-number
     * values.
     */
    @FormUrlEncoded
    @POST("/web/api/app/device/setProperty")
    suspend fun setProperty(
        @Header("appToken") appToken: String,
        @Field("mac") mac: String,
        @Field("propertyName") propertyName: String,
        @Field("propertyValue") propertyValue: Int
    ): HttpResponse<Any>

    /**
     * This call is not form-encoded: the caller supplies the whole RequestBody, including its
     * media type.
     */
    @POST("/web/api/app/device/setOutMode")
    suspend fun updateStoveSetting(
        @Header("appToken") appToken: String,
        @Body body: RequestBody
    ): HttpResponse<Any>

    /**
     * Returns the device's schedule entries as a list.
     */
    @GET("/web/api/app/device/getRegularTime")
    suspend fun getRegularTime(
        @Header("appToken") appToken: String,
        @Query("deviceName") mac: String,
    ): HttpResponse<List<AppointmentResp>>

    /**
     * Creates a schedule entry from start and end hour and minute plus the repeat and open values,
     * each sent as an integer form field. The response data is a string.
     */
    @FormUrlEncoded
    @POST("/web/api/app/device/add/regularTime")
    suspend fun addRegularTime(
        @Header("appToken") appToken: String,
        @Field("deviceName") mac: String,
        @Field("repeat") repeat: Int,
        @Field("startHour") startHour: Int,
        @Field("endHour") endHour: Int,
        @Field("startMinute") startMinute: Int,
        @Field("endMinute") endMinute: Int,
        @Field("open") open: Int,
    ): HttpResponse<String>

    /**
     * Takes the same fields as addRegularTime plus id, which selects the entry to change. The
     * response data is untyped.
     */
    @FormUrlEncoded
    @POST("/web/api/app/device/update/regularTime")
    suspend fun editRegularTime(
        @Header("appToken") appToken: String,
        @Field("deviceName") mac: String,
        @Field("id") id: String,
        @Field("repeat") repeat: Int,
        @Field("startHour") startHour: Int,
        @Field("endHour") endHour: Int,
        @Field("startMinute") startMinute: Int,
        @Field("endMinute") endMinute: Int,
        @Field("open") open: Int,
    ): HttpResponse<Any>

    /**
     * Removes the schedule entry with this id from the device whose mac is sent as deviceName.
     */
    @FormUrlEncoded
    @POST("/web/api/app/device/delete/regularTime")
    suspend fun deleteRegularTime(
        @Header("appToken") appToken: String,
        @Field("deviceName") mac: String,
        @Field("id") id: String,
    ): HttpResponse<Any>

    @GET("/web/api/app/device/getProductName")
    suspend fun getProductName(
        @Header("appToken") appToken: String,
        @Query("mac") mac: String
    ): HttpResponse<GetProductResp>

    @FormUrlEncoded
    @POST("/web/api/app/device/delete")
    suspend fun delete(
        @Header("appToken") appToken: String,
        @Field("mac") mac: String
    ): HttpResponse<Any>

}
