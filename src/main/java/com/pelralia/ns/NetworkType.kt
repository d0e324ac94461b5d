package com.pelralia.ns

/**
 * Kind of network connection the phone has; NETWORK_NO means none.
 */
enum class NetworkType {
    NETWORK_WIFI,
    NETWORK_4G,
    NETWORK_3G,
    NETWORK_2G,
    NETWORK_UNKNOWN,
    NETWORK_NO
}
