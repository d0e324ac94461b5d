/*
 * Enumerates five device-related destinations that carry no data of their own.
 */
package com.pelralia.ns.compose.ui.device

enum class NavDest {
    DeviceMore,
    DeviceName,
    DeviceInfo,
    DeviceOTA,
    DeviceHelp,
}
