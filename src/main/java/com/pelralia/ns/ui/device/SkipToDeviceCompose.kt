/*
 * Opens the Compose version of the device panel, passing the device and the fromMessage flag
 * straight through.
 */
package com.pelralia.ns.ui.device

import android.content.Context
import com.pelralia.ns.compose.ui.device.vm.newmvi.DeviceComposeActivityV2
import com.pelralia.ns.data.model.Device

internal suspend fun skipToDeviceCompose(
    context: Context,
    device: Device,
    fromMessage: Boolean
) {
    DeviceComposeActivityV2.skip(context,device,fromMessage)
}
