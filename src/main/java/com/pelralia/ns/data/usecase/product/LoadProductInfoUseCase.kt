/*
 * Resolves a MAC address to a product through ProductRepositoryX and turns the result into a
 * DeviceFound for the caller.
 */
package com.pelralia.ns.data.usecase.product

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.data.model.DeviceFound
import com.pelralia.ns.data.repository.ProductRepositoryX
import com.pelralia.ns.data.usecase.core.ActionStateUseCase
import kotlinx.coroutines.channels.ProducerScope

class LoadProductInfoUseCase : ActionStateUseCase<LoadProductInfoParam, DeviceFound>() {

    override suspend fun ProducerScope<ActionState<DeviceFound>>.execute(
        parameters: LoadProductInfoParam
    ): DeviceFound {
        // The token inherited from TokenParam is passed along with the MAC, so the caller must set
        // it before executing.
        val bean = ProductRepositoryX.getProductByMac(token = parameters.token, mac = parameters.mac)
        // The MAC comes from the request, not from the repository result, so the returned device
        // always carries the address that was asked for.
        return DeviceFound(bean.name, parameters.mac, code = bean.code)
    }
}
