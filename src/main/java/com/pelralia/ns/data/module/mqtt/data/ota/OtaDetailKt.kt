/*
 * Maps an OTADetailResp into OtaDetail, replacing each null field with false, an empty string or
 * 0.
 */
@file:JvmName("OtaDetailKt")

package com.pelralia.ns.data.module.mqtt.data.ota

import com.pelralia.ns.data.module.http.service.OTADetailResp

fun OTADetailResp.convert() = OtaDetail(
    result ?: false,
    fileMd5 ?: "",
    version ?: "",
    fileLength ?: 0,
    url ?: "",
    remark ?: ""
)
