/*
 * Renames a device: the token, MAC and new name go to DeviceRepositoryX.updateName, whose Boolean
 * result becomes the use case's result.
 */
package com.pelralia.ns.data.usecase.device

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.data.usecase.core.ActionStateUseCase
import kotlinx.coroutines.channels.ProducerScope

class EditDeviceNameUseCase : ActionStateUseCase<EditDeviceNameParam, Boolean>() {

    override suspend fun ProducerScope<ActionState<Boolean>>.execute(
            parameters: EditDeviceNameParam
    ): Boolean {
        return DeviceRepositoryX.updateName(parameters.token, parameters.mac, parameters.name)
    }

}
