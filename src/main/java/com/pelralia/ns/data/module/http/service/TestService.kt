/*
 * Declares one GET of user details, authorised by an appToken header and returning an untyped
 * body.
 */
package com.pelralia.ns.data.module.http.service

import retrofit2.http.GET
import retrofit2.http.Header

interface TestService {
    @GET("/web/api/app/user/detail")
    suspend fun userDetail(@Header("appToken") appToken: String): Any
}
