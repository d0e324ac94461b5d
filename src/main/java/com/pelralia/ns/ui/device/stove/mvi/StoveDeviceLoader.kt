/*
 * Fetches device details through the repository, passing the device's MAC, its from value and
 * repeatType as defaults, plus the device itself.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.repository.DeviceRepositoryX

internal suspend inline fun fetchStoveDevice(
    token: String,
    device: Device
): Device {
    return DeviceRepositoryX.deviceDetail(
        token = token,
        mac = device.mac,
        defaultPlatform = device.from.value,
        defaultType = device.repeatType,
        device = device
    )
}
