/*
 * Changes the phone through the repository using the token, number and code. On success it reloads
 * the shared user info before returning the repository's result.
 */
package com.pelralia.ns.data.usecase.mine

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.data.repository.UserRepositoryX
import com.pelralia.ns.data.usecase.core.ActionStateUseCase
import kotlinx.coroutines.channels.ProducerScope

class EditPhoneUseCase : ActionStateUseCase<EditPhoneParam, Boolean>() {

    override suspend fun ProducerScope<ActionState<Boolean>>.execute(
        parameters: EditPhoneParam
    ): Boolean {
        val ret = UserRepositoryX.updatePhone(parameters.token, parameters.phone, parameters.code)
        if (ret) {
            refreshUserInfo()
        }
        return ret
    }

}
