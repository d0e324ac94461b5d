/*
 * Pairs a device bssid with the numeric step code that device reported.
 */
package com.pelralia.ns.data.module.socket

data class DeviceReturn(var bssid: String, val code: Int)
