package com.pelralia.ns.compose.ui.device.vm

import com.pelralia.ns.data.repository.DeviceRepositoryX

/**
 * Null token or mac values are passed through unchanged, and the repository decides the result.
 */
suspend fun deleteDevice(token: String?, mac: String?): Boolean {
    return DeviceRepositoryX.delete(token, mac)
}
