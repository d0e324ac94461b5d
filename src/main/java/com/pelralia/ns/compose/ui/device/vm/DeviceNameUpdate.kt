package com.pelralia.ns.compose.ui.device.vm

import com.pelralia.ns.data.repository.DeviceRepositoryX
import kotlinx.coroutines.CoroutineScope

/**
 * Returns the repository's update result directly.
 */
internal suspend fun CoroutineScope.updateDeviceName(token: String, mac: String, name: String): Boolean {
    return DeviceRepositoryX.updateName(
        token = token,
        mac = mac, name = name,
    )
}
