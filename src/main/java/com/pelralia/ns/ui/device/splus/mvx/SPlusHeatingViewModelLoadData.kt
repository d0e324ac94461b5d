package com.pelralia.ns.ui.device.splus.mvx

import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.isCycle
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.module.mqtt.tsl.TslMap
import com.pelralia.ns.data.parseException
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.data.repository.ProductRepositoryX
import com.pelralia.ns.data.usecase.device.DeviceDetailUseCase
import com.pelralia.ns.ui.device.elect.mvx.DeviceStore
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 数据请求
 */
private suspend fun SPlusHeatingViewModel.loadData(device: Device, source: StoveDevice, first: Boolean) {
    coroutineScope {
        // MQTT setup runs alongside the request, and coroutineScope does not return until it
        // finishes too.
        launch {
            initMqtt(source)
        }
        try {
            val newSDevice = StoveDevice(device, mutableMapOf())
            sEffect.emit(SPlusContract.Effect.Load.Start(newSDevice))
            withContext(Dispatchers.IO) {
                val token = UserHolder.sToken
                val mac = device.mac
                val newDevice = withContext(Dispatchers.IO) {
                    DeviceRepositoryX.deviceDetail(
                        token,
                        mac,
                        device.from.value,
                        device.repeatType,
                        device
                    )
                }
                // the product lookup is optional; a failure leaves it null
                val producyBean = try {
                    withContext(Dispatchers.Default) {
                        ProductRepositoryX.getProductByMac(token, mac)
                    }
                } catch (throwable: Throwable) {
                    null
                }
                if (producyBean != null) {
                    newDevice.updateCycle(producyBean.isCycle())
                    newDevice.productName = producyBean.name
                }
                // This runs even when the product lookup failed, with a null product.
                DeviceDetailUseCase.checkDevice(newDevice, producyBean).also {
                    DeviceStore.si("doLoadData 获取成功，设置属性。")
                    // The first load installs the whole checked device; later loads only refresh
                    // properties parsed from the passed device.
                    if (first) {
                        val stoveDevice = DeviceStore.current.tryInitializer(it, DeviceStore.DeviceDetailTiming.LOAD_DATA)
                        DeviceStore.current.updateCurrentDevice(stoveDevice, "ElectHeatingViewModel::doLoadData")
                    } else {
                        (newDevice.parseProduct().parse(device.property, "doLoadData") as TslMap).apply {
                            DeviceStore.current.updateProperties(this)
                        }
                    }
                }
            }
            // Success is emitted only after the whole IO block, including the store update, has
            // finished.
            sEffect.emit(SPlusContract.Effect.Load.Success(""))
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            sEffect.emit(SPlusContract.Effect.Load.Fail(parseException(throwable)))
        } finally {
            // Complete always follows Start, after either Success or Fail.
            sEffect.emit(SPlusContract.Effect.Load.Complete)
        }
    }
}
