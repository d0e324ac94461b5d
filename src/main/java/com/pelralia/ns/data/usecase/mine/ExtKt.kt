/*
 * Reloads user info into UserHolder. Any failure is only printed, so the callers' own results are
 * unaffected.
 */
@file:JvmName("ExtKt")

package com.pelralia.ns.data.usecase.mine

import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.repository.UserRepositoryX

suspend fun refreshUserInfo() {
    try {
        val userInfo = UserRepositoryX.loadUserInfo()
        UserHolder.update(userInfo)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
    }
}
