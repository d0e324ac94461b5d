/*
 * Fetches the stove setting for a device by passing the token held in UserHolder and the device's
 * MAC to the repository.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.StoveSetting

internal suspend inline fun loadGoOutSetting(currentDevice: StoveDevice): StoveSetting {
    return DeviceRepositoryX.getStoveSetting(
        UserHolder.sToken,
        currentDevice.device.mac
    )
}
