package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.isCycle
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.module.mqtt.tsl.TslMap
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.data.repository.ProductRepositoryX
import com.pelralia.ns.data.usecase.device.DeviceDetailUseCase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun loadStoveDevice(device: Device, isInitDoLoad: Boolean) {
    val token = UserHolder.sToken
    val mac = device.mac
    // The detail fetch runs on IO, and its failure propagates to the caller, unlike the product
    // lookup below.
    val newDevice = withContext(Dispatchers.IO) {
        DeviceRepositoryX.deviceDetail(
            token,
            mac,
            device.from.value,
            device.repeatType,
            device
        )
    }
    // A failed product lookup becomes null, so loading continues and the cycle and product name
    // are left unchanged.
    val productBean = try {
        withContext(Dispatchers.Default) {
            ProductRepositoryX.getProductByMac(token, mac)
        }
    } catch (e: Throwable) {
        null
    }
    if (productBean != null) {
        newDevice.updateCycle(cycle = productBean.isCycle)
        newDevice.productName = productBean.name
    }
    val deviceRet = DeviceDetailUseCase.checkDevice(newDevice, productBean)
    CurrentStoveDeviceX.si("doLoadData 获取成功，设置属性。")
    // The first load builds and sets the current device; later loads only replace its properties,
    // parsed from the passed-in device's property.
    if (isInitDoLoad) {
        val stoveDevice = StoveViewModel.currentStoveDeviceX.tryInitializer(deviceRet)
        StoveViewModel.currentStoveDeviceX.setCurrentDevice(stoveDevice, "StoveViewModel::doLoadData 第一次加载")
    } else {
        val newProperties = parseProduct(newDevice).parse(device.property, "doLoadData") as TslMap
        StoveViewModel.currentStoveDeviceX.updateProperties(newProperties)
    }
}
