/*
 * Nullable fields describing a firmware package: checksum, version, byte length and download URL.
 */
package com.pelralia.ns.data.module.http.service

data class OTADetailDeviceResp(
    val fileMd5: String?,
    val version: String?,
    val fileLength: Int?,
    val url: String?
)
