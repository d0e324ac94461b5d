/*
 * Holds a description and version code, both nullable strings defaulting to empty.
 */
package com.pelralia.ns.data.module.http.resp

data class CheckNengLvAppResp(
    val desc: String? = "",

    val versionCode: String? = ""
)
