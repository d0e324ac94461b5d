/*
 * Deletes a device through DeviceRepositoryX using the token and MAC from DeleteDeviceParam, and
 * reports the repository's Boolean through the action-state base class.
 */
package com.pelralia.ns.data.usecase.device

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.data.usecase.core.ActionStateUseCase
import kotlinx.coroutines.channels.ProducerScope

class DeleteDeviceUseCase : ActionStateUseCase<DeleteDeviceParam, Boolean>() {
    override suspend fun ProducerScope<ActionState<Boolean>>.execute(
        parameters: DeleteDeviceParam
    ): Boolean {
        // The repository's Boolean is returned as is, with no extra check or logging.
        return DeviceRepositoryX.delete(
            parameters.token,
            parameters.mac
        )
    }
}
