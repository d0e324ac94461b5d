/*
 * Writes info and error logs under one fixed tag, but only while the compile-time debug flag is
 * true.
 */
package com.pelralia.ns.compose.ui.device.progress

import android.util.Log

object D {

    private const val debug = true

    private const val TAG = "_progress_bar_"

    fun i(msg: String) {
        if (debug) {
            Log.i(TAG, msg)
        }
    }

    fun e(msg: String) {
        if (debug) {
            Log.e(TAG, msg)
        }
    }
}
