package com.pelralia.ns.compose.ui.device.vm

import com.pelralia.ns.data.model.Device

/**
 * Delegates loading entirely to the view model.
 */
suspend fun doLoad(model: DeviceComposeViewModel, device: Device) {
    model.loadDevice(device)
}
