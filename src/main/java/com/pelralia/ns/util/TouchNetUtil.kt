package com.pelralia.ns.util

import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface

/**
 * Wi-Fi helpers used before provisioning: connection state, SSID, addresses and band.
 */
object TouchNetUtil {

    /** Wi-Fi is on and associated with a network. */
    @JvmStatic
    fun isWifiConnected(wifiManager: WifiManager): Boolean {
        if (!wifiManager.isWifiEnabled) return false
        val info: WifiInfo? = wifiManager.connectionInfo
        return info != null && info.networkId != -1
    }

    /** The SSID without the quotes Android adds; "" when it is unknown. */
    @JvmStatic
    fun getSsidString(info: WifiInfo): String {
        var ssid = info.ssid ?: return ""
        if (ssid == WifiManager.UNKNOWN_SSID) return ""
        if (ssid.length >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length - 1)
        }
        return ssid
    }

    /** WifiInfo.ipAddress (little-endian int) as an address. */
    @JvmStatic
    fun getAddress(ipAddress: Int): InetAddress {
        val bytes = byteArrayOf(
            (ipAddress and 0xff).toByte(),
            (ipAddress shr 8 and 0xff).toByte(),
            (ipAddress shr 16 and 0xff).toByte(),
            (ipAddress shr 24 and 0xff).toByte()
        )
        return InetAddress.getByAddress(bytes)
    }

    /** The first IPv4 address of a non-loopback interface that is up, or null. */
    @JvmStatic
    fun getIPv4Address(): InetAddress? = firstAddress { it is Inet4Address }

    /** The first IPv6 address of a non-loopback interface that is up, or null. */
    @JvmStatic
    fun getIPv6Address(): InetAddress? = firstAddress { it is Inet6Address }

    private fun firstAddress(accept: (InetAddress) -> Boolean): InetAddress? {
        return try {
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return null
            for (ni in interfaces) {
                if (!ni.isUp || ni.isLoopback) continue
                for (address in ni.inetAddresses) {
                    if (!address.isLoopbackAddress && accept(address)) return address
                }
            }
            null
        } catch (e: Exception) {
            null
        }
    }

    /** The frequency (MHz) lies in the 5 GHz band. */
    @JvmStatic
    fun is5G(frequency: Int): Boolean = frequency in 4900..5900

    /**
     * The SSID's raw bytes (WifiInfo.getWifiSsid(), not public on every API level), or [orElse]
     * when they cannot be read.
     */
    @JvmStatic
    fun getRawSsidBytesOrElse(info: WifiInfo, orElse: ByteArray): ByteArray {
        return try {
            val wifiSsid = info.javaClass.getMethod("getWifiSsid").invoke(info) ?: return orElse
            val method = runCatching { wifiSsid.javaClass.getMethod("getOctets") }.getOrNull()
                ?: wifiSsid.javaClass.getMethod("getBytes")
            (method.invoke(wifiSsid) as? ByteArray)?.takeIf { it.isNotEmpty() } ?: orElse
        } catch (e: Exception) {
            orElse
        }
    }
}
