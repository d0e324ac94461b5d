/*
 * Asks the repository to send a verification code to the given phone. Its boolean result becomes
 * the use case's outcome, and user info is left untouched.
 */
package com.pelralia.ns.data.usecase.mine

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.data.repository.UserRepositoryX
import com.pelralia.ns.data.usecase.core.ActionStateUseCase
import kotlinx.coroutines.channels.ProducerScope

class SendCodeUseCase : ActionStateUseCase<SendCodeParam, Boolean>() {

    override suspend fun ProducerScope<ActionState<Boolean>>.execute(
        parameters: SendCodeParam
    ): Boolean {
        return UserRepositoryX.sendCode(parameters.phone)
    }

}
