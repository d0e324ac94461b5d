/*
 * Adds version and mobileModel to Request, overriding and passing its token.
 */
package com.torvavex.android.logger.http

data class UploadRequest(
    override val token: String,
    val version: String,
    val mobileModel: String,
) : Request(token)
