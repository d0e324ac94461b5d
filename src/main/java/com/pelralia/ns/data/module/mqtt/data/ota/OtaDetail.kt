/*
 * Holds firmware update details as non-null values: result, checksum, version, size, url and
 * remark.
 */
package com.pelralia.ns.data.module.mqtt.data.ota

data class OtaDetail(
    val result: Boolean,
    val fileMd5: String,
    val version: String,
    val fileLength: Int,
    val url: String,
    val remark: String
)
