package com.pelralia.ns.compose.ui.device.vm

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.isCycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * 加载设备
 */
internal suspend fun loadDevice(scope: CoroutineScope, token: String, mac: String, device: Device) {
    // Both requests start before either is awaited, so they run concurrently.
    val deviceJob = scope.async { fetchDeviceDetail(token, mac, device) }
    val productJob = scope.async { fetchProductByMac(token, mac) }

    // A failure in either request rethrows here, and the device manager is then left unchanged.
    val deviceResponse = deviceJob.await()
    val productResponse = productJob.await()

    // 更新产品属性到设备模型
    val isCycle = productResponse.isCycle()
    // The product name replaces any name from the device detail.
    val updatedDevice = deviceResponse.copy(isCycle = isCycle, name = productResponse.name)

    // 更新设备模型到DeviceManager
    updatedDevice.let {
        DeviceComposeViewModel.deviceManager.updateDevice(it)
    }
}
