/*
 * Carries the new password and which repository call to use.
 */
package com.pelralia.ns.data.usecase.mine

import com.pelralia.ns.data.usecase.core.TokenParam

data class SetBaiduPasswordParam(
    val password: String,
    val together: Boolean
) : TokenParam()
