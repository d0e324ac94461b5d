package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.StoveSetting

/**
 * Looks up the setting by the wrapped device's mac with the current user token.
 */
private suspend fun fetchStoveSetting(device: StoveDevice): StoveSetting {
    return DeviceRepositoryX.getStoveSetting(UserHolder.sToken, device.device.mac)
}
