/*
 * Response body carrying a single nullable token string from the server.
 */
package com.pelralia.ns.data.module.http.resp

data class TokenResp(
    val token: String?
)
