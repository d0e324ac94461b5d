/*
 * Counts every network type as usable except NETWORK_NO, including NETWORK_UNKNOWN.
 */
package com.pelralia.ns

fun NetworkType.isOk(): Boolean {
    return when (this) {
        NetworkType.NETWORK_WIFI,
        NetworkType.NETWORK_4G,
        NetworkType.NETWORK_2G,
        NetworkType.NETWORK_3G,
        NetworkType.NETWORK_UNKNOWN -> true
        NetworkType.NETWORK_NO -> false
    }
}
