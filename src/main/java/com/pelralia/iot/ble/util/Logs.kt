@file:JvmName("Logs")

package com.pelralia.iot.ble.util

import android.util.Log

private const val TAG = "iot-ble"

/**
 * Info line of the BLE module.
 */
fun li(msg: String) {
    Log.i(TAG, msg)
}

/**
 * Error line of the BLE module (also used for the main steps, so they stand out).
 */
fun le(msg: String) {
    Log.e(TAG, msg)
}
