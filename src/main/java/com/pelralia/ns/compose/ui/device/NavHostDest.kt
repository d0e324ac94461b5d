/*
 * Pairs each destination with a route string and a level; the level defaults to 0 when
 * unspecified.
 */
package com.pelralia.ns.compose.ui.device

enum class NavHostDest(val destination: String, val level: Int = 0) {
    /**
     * Only this constant's route differs from its name, and it alone keeps level 0.
     */
    Device("device"),
    DeviceMore("DeviceMore", 1),
    DeviceName("DeviceName", 2),
    DeviceInfo("DeviceInfo", 2),
    DeviceOTA("DeviceOTA", 2),
    DeviceHelp("DeviceHelp", 2),
}
