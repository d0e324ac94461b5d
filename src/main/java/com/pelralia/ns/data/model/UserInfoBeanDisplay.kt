@file:JvmName("UserInfoBeanDisplayKt")

package com.pelralia.ns.data.model

/**
 * Function form of [displayName] (the name of its getter), as UserInfoActivity calls it.
 * Kept out of UserInfoBeanKt, where it would clash with the getter on the JVM.
 */
fun UserInfoBean.getDisplayName(): String = displayName
