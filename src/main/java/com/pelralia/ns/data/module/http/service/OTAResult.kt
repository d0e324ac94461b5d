/*
 * Generic envelope pairing a success flag, optional error code and message with a typed payload.
 */
package com.pelralia.ns.data.module.http.service

class OTAResult<T>(
    val success: Boolean,
    val errorCode: Int?,
    val data: T,
    val msg: String?
)
