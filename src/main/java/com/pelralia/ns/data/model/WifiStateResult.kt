package com.pelralia.ns.data.model

import java.net.InetAddress

/**
 * The phone's current Wi-Fi as WifiHelper.checkWifi reads it; message holds the reason when it
 * cannot be used for provisioning.
 */
data class WifiStateResult(
    var message: String = "",
    var wifiConnected: Boolean = false,
    var is5G: Boolean = false,
    var address: InetAddress? = null,
    var ssid: String = "",
    var ssidBytes: ByteArray = ByteArray(0),
    var bssid: String = "",
)
