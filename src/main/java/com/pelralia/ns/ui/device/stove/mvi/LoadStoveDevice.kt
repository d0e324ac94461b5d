/*
 * Loads a stove device's detail and optional product info, merges them, then either installs the
 * device as current or only refreshes its properties. The detail fetch runs on the IO dispatcher
 * and the product fetch on Default, one after the other.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.isCycle
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.module.mqtt.tsl.TslMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 加载设备详细信息
 */
internal suspend inline fun StoveViewModel.loadStoveDevice(device: Device, isFirst: Boolean) {
    val token = UserHolder.sToken
    val mac = device.mac

    val detail = withContext(Dispatchers.IO) {
        fetchStoveDevice(token, device)
    }

    // Any product fetch failure yields null, leaving the cycle flag and product name unchanged.
    val productBean = try {
        withContext(Dispatchers.Default) {
            fetchProductBean(token, mac)
        }
    } catch (e: Throwable) {
        null
    }

    productBean?.let { bean ->
        detail.updateCycle(bean.isCycle())
        detail.productName = bean.name
    }

    // An empty code in the fetched detail falls back to the passed device's code.
    val finalDevice = if (detail.code.isEmpty()) {
        detail.copy(code = device.code)
    } else {
        detail
    }

    CurrentStoveDeviceX.si("doLoadData 获取成功，设置属性。")

    if (isFirst) {
        val newDevice = StoveViewModel.currentStoveDeviceX.tryInitializer(finalDevice)
        StoveViewModel.currentStoveDeviceX.setCurrentDevice(
            newDevice,
            "StoveViewModel::doLoadData 第一次加载"
        )
    } else {
        val properties = detail
            .parseProduct()
            .parse(device.property, "doLoadData") as TslMap

        StoveViewModel.currentStoveDeviceX.updateProperties(properties)
    }
}
