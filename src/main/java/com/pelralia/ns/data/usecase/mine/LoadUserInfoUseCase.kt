/*
 * Loads the user info from the repository, stores it in UserHolder and returns it. Unlike
 * refreshUserInfo, a failed load is not caught here, so it propagates out of execute.
 */
package com.pelralia.ns.data.usecase.mine

import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.data.model.UserInfoBean
import com.pelralia.ns.data.repository.UserRepositoryX
import com.pelralia.ns.data.usecase.core.ActionStateUseCase
import kotlinx.coroutines.channels.ProducerScope

class LoadUserInfoUseCase : ActionStateUseCase<LoadUserInfoParam, UserInfoBean>() {

    override suspend fun ProducerScope<ActionState<UserInfoBean>>.execute(
        parameters: LoadUserInfoParam
    ): UserInfoBean {
        val userInfo = UserRepositoryX.loadUserInfo()
        UserHolder.update(userInfo)
        return userInfo
    }

}
