/*
 * Holds one device entry as the HTTP response delivers it. Every field is nullable so that missing
 * values can be tolerated, and toBean supplies the defaults. The last four fields have no default
 * and must always be passed.
 */
package com.pelralia.ns.data.module.http.resp

data class DeviceResp(
    val deviceName: String? = null,
    val deviceId: String? = null,
    val userId: String? = null,
    val phone: String? = null,
    val version: String? = null,
    val schemaName: String? = null,
    val image: String? = null,
    val deviceNickName: String? = null,
    val property: String? = null,
    val status: Int? = null,
    val platform: Int? = null,
    val type: String? = null,
    val code: String?,
    val notice: Int?,
    val noticeText: String?,
    val repeatType: Int?,
)
