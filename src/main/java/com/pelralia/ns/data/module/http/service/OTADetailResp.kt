/*
 * Update-check reply: a nullable boolean outcome plus package checksum, version, length, URL and
 * remark.
 */
package com.pelralia.ns.data.module.http.service

data class OTADetailResp(
    val result: Boolean?,
    val fileMd5: String?,
    val version: String?,
    val fileLength: Int?,
    val url: String?,
    val remark: String?
)
