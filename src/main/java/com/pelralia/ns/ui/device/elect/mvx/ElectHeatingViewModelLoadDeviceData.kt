package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.isCycle
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.module.mqtt.tsl.TslMap
import com.pelralia.ns.data.usecase.device.DeviceDetailUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 加载设备属性。非首次加载时只更新属性。
 * @param first 是否首次加载
 */
internal suspend fun ElectHeatingViewModel.doLoadData(device: Device, first: Boolean) {
    val token = UserHolder.sToken
    val mac = device.mac
    val baseDevice = withContext(Dispatchers.IO) {
        (stoveDevice(device, token))
    }
    // Product lookup is optional: any error gives null, and loading continues with the detail data
    // alone.
    val result = try {
        withContext(Dispatchers.Default) {
            productCycle(token, mac)
        }
    } catch (e: Throwable) {
        null
    }
    // The cycle flag and product name are overwritten only after a successful lookup.
    if (result != null) {
        baseDevice.updateCycle(result.isCycle())
        baseDevice.productName = result.name
    }
    val updateDevice = DeviceDetailUseCase.checkDevice(baseDevice, result)
    DeviceStore.si("doLoadData 获取成功，设置属性。")
    // First load initializes and replaces the current device; later loads only push properties
    // parsed from device.property.
    if (first) {
        val newDevice = DeviceStore.current.tryInitializer(updateDevice, DeviceStore.DeviceDetailTiming.LOAD_DATA)
        DeviceStore.current.updateCurrentDevice(newDevice,"ElectHeatingViewModel::doLoadData")
    } else {
        val result = baseDevice.parseProduct().parse(device.property, "doLoadData") as TslMap
        DeviceStore.current.updateProperties(result)
    }
}
