/*
 * User response with nullable fields, which toBean maps to a UserBean.
 */
package com.pelralia.ns.data.module.http.resp

import com.pelralia.ns.data.model.UserBean

data class UserResp(
    val userId: String? = null,
    val name: String? = null,
    val token: String? = ""
)


/**
 * Each null field becomes an empty string, and userId goes into userID.
 */
fun UserResp.toBean(): UserBean{
    return UserBean(
        userID = userId ?: "",
        name = name ?: "",
        token = token ?: ""
    )
}
