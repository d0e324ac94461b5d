@file:JvmName("UserInfoBeanKt")

package com.pelralia.ns.data.model

/**
 * The user's profile (user/detail). EMPTY stands for "no user".
 */
data class UserInfoBean(
    val name: String = "",
    val id: String = "",
    val phone: String = "",
    val headImg: String = "",
    val nickName: String = "",
    val password: String = "",
) {
    companion object {
        @JvmField
        val EMPTY = UserInfoBean()
    }
}

/**
 * The nick name, or the name when no nick name is set.
 */
val UserInfoBean.displayName: String
    get() = nickName.ifBlank { name }
