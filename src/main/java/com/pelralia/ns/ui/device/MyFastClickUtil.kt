package com.pelralia.ns.ui.device

import android.os.SystemClock

/**
 * Guards against repeated taps: a call within [INTERVAL] ms of the previous accepted call counts as a fast double click.
 */
object MyFastClickUtil {
    private const val INTERVAL = 500L
    private var lastClickTime = 0L

    @JvmStatic
    fun isFastDoubleClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < INTERVAL) {
            return true
        }
        lastClickTime = now
        return false
    }
}
