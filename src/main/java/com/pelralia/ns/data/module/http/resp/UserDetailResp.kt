/*
 * User detail response with nullable fields, which toBean turns into a UserInfoBean that holds no
 * null values.
 */
package com.pelralia.ns.data.module.http.resp

import com.pelralia.ns.data.model.UserInfoBean

data class UserDetailResp(
    val name: String? = null,
    val id: String? = "",
    val phone: String? = "",
    val headImg: String? = "",
    val nickName: String? = "",
    val password: String? = ""
)

/**
 * Each null field becomes an empty string, so the bean always has non-null text.
 */
fun UserDetailResp.toBean(): UserInfoBean {
    return UserInfoBean(
        name = name ?: "",
        id = id ?: "",
        phone = phone ?: "",
        headImg = headImg ?: "",
        nickName = nickName ?: "",
        password = password ?: ""
    )
}
