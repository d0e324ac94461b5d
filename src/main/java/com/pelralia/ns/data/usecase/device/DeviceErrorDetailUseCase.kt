/*
 * Maps the product string to the repository endpoint that resolves a fault code. Baidu heaters,
 * the empty product and self heaters use deviceErrorDetail. Electric and SPlus heaters use
 * deviceErrorDetailElect, and both stove products use the heating-stove endpoint. Unlike the
 * detail use case, this method neither switches dispatcher nor catches exceptions.
 */
package com.pelralia.ns.data.usecase.device

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.data.model.DeviceError
import com.pelralia.ns.data.module.mqtt.tsl.BaiduHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.Product
import com.pelralia.ns.data.module.mqtt.tsl.SPlusHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveTuoBangProduct
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.data.usecase.core.ActionStateUseCase
import kotlinx.coroutines.channels.ProducerScope

class DeviceErrorDetailUseCase : ActionStateUseCase<DeviceErrorDetailParam, DeviceError>() {
    override suspend fun ProducerScope<ActionState<DeviceError>>.execute(
        parameters: DeviceErrorDetailParam
    ): DeviceError {
        // The when has no else branch, so these branches must cover every value Product.from can
        // return; a new product type needs its own branch here. The errorCode is passed to the
        // endpoint unchanged.
        return when (Product.from(parameters.product)) {
            //百度热水器
            BaiduHeaterProduct -> {
                DeviceRepositoryX.deviceErrorDetail(parameters.token,parameters.errorCode)
            }
            //空
            Product.EMPTY -> {
                DeviceRepositoryX.deviceErrorDetail(parameters.token,parameters.errorCode)
            }
            //电热水器
            ElectHeaterProduct -> {
                DeviceRepositoryX.deviceErrorDetailElect(parameters.token,parameters.errorCode)
            }
            SelfHeaterProduct -> {
                DeviceRepositoryX.deviceErrorDetail(parameters.token,parameters.errorCode)
            }
            // Both stove variants share one endpoint.
            SelfStoveProduct,SelfStoveTuoBangProduct -> {
                DeviceRepositoryX.deviceErrorDetailForHeatingStove(parameters.token,parameters.errorCode)
            }
            SPlusHeaterProduct -> {
                DeviceRepositoryX.deviceErrorDetailElect(parameters.token,parameters.errorCode)
            }
        }
    }

}
