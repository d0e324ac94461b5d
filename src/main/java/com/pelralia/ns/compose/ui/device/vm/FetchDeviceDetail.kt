package com.pelralia.ns.compose.ui.device.vm

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.repository.DeviceRepositoryX

/**
 * 获取设备详情
 */
internal suspend fun fetchDeviceDetail(token: String, mac: String, device: Device): Device {
    // Source and repeat type are read from the passed device, not refetched.
    return DeviceRepositoryX.deviceDetail(token, mac, device.from.value, device.repeatType, device)
}
