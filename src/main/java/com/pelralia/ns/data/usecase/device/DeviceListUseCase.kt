/*
 * Fetches the device list for a session: the use case passes the parameter's token to
 * DeviceRepositoryX.list and returns that list unchanged as its result.
 */
package com.pelralia.ns.data.usecase.device

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.data.usecase.core.ActionStateUseCase
import kotlinx.coroutines.channels.ProducerScope

class DeviceListUseCase : ActionStateUseCase<DeviceListParam, List<Device>>() {

    override suspend fun ProducerScope<ActionState<List<Device>>>.execute(
            parameters: DeviceListParam
    ): List<Device> {
        return DeviceRepositoryX.list(parameters.token)
    }

}
