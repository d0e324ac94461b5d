package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.repository.DeviceRepositoryX

/**
 * Loads device detail; unlike the product lookup, its failures reach the caller.
 */
private suspend fun stoveDevice(it: Device, token: String) =
    DeviceRepositoryX.deviceDetail(token, it.mac, it.from.value, it.repeatType, it)
