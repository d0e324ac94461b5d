/*
 * Updates the nickname through the repository, passing only the name. On success it reloads the
 * shared user info before returning the repository's result.
 */
package com.pelralia.ns.data.usecase.mine

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.data.repository.UserRepositoryX
import com.pelralia.ns.data.usecase.core.ActionStateUseCase
import kotlinx.coroutines.channels.ProducerScope

class EditUserNameUseCase : ActionStateUseCase<EditUserNameParam, Boolean>() {

    override suspend fun ProducerScope<ActionState<Boolean>>.execute(
        parameters: EditUserNameParam
    ): Boolean {
        val ret = UserRepositoryX.updateNickName(parameters.name)
        if (ret) {
            refreshUserInfo()
        }
        return ret
    }

}
