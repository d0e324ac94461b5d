/*
 * Nullable fields of a device-detail HTTP response, which the toDeviceBean extension maps into a
 * Device with defaults for every missing value.
 */
package com.pelralia.ns.data.module.http.resp

data class DeviceDetailResp(
    val schemaName: String?,
    val deviceName: String?,
    val deviceNickName: String?,
    val id: String?,
    val schemaId: String?,
    val status: Int?,
    val version: String?,
    val property: String?,
    val platform: Int? = null,
    val productType: String? = null,
    val code: String?,
    val notice: Int?,
    val noticeText: String?,
    val repeatType: Int?,
)
