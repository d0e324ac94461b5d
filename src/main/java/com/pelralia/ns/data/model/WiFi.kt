package com.pelralia.ns.data.model

/**
 * A Wi-Fi network as listed for selection; the ssid is its identity.
 */
data class WiFi(val ssid: String)
