/*
 * Two-state online flag; the value extension treats only ON as true.
 */
package com.pelralia.ns.compose.ui.device.vo

enum class DeviceOnLine {
    ON,
    OFF
}
