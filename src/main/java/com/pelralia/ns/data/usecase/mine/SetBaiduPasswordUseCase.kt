/*
 * Sets the user's password through UserRepositoryX, picking setUserPassword or setPassword by the
 * together flag, then logs the Boolean result and returns it.
 */
package com.pelralia.ns.data.usecase.mine

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.repository.UserRepositoryX
import com.pelralia.ns.data.usecase.core.ActionStateUseCase
import kotlinx.coroutines.channels.ProducerScope

/**
 * 设置/更新百度云密码
 */
class SetBaiduPasswordUseCase : ActionStateUseCase<SetBaiduPasswordParam, Boolean>() {

    override suspend fun ProducerScope<ActionState<Boolean>>.execute(
        parameters: SetBaiduPasswordParam
    ): Boolean {
        val password = parameters.password
        val together = parameters.together
        // When together is true, setUserPassword is called, otherwise setPassword, and both get
        // the token from the TokenParam base.
        val r = if (together) {
            UserRepositoryX.setUserPassword(parameters.token, password)
        } else {
            UserRepositoryX.setPassword(parameters.token, password)
        }
        LogUtil.i("r = $r", "setpassword")
        return r
    }

}
