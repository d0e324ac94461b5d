/*
 * Pairs a nullable payload with a success flag and numeric code.
 */
package com.torvavex.android.logger.http

data class HttpResult<T>(val data: T?,
                         val success: Boolean,
                         val code: Int) {
    companion object {
        const val CODE_114 = 114
    }
}
