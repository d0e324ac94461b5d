/*
 * Holds the Wi-Fi SSID, BSSID and password as one value-compared request.
 */
package com.pelralia.ns.data.model

data class ConfigWifiRequest(
    val ssid: String,
    val bssid: String,
    val password: String
)
