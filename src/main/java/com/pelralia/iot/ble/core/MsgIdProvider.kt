/*
 * Hands out message ids from one shared atomic counter, each read of id advancing it.
 */
package com.pelralia.iot.ble.core

import java.util.concurrent.atomic.AtomicInteger

/**
 * MsgId
 */
object MsgIdProvider {

    val id get() = inc()
    private const val MAX = 0xFF
    private val mid = AtomicInteger(0)

    /**
     * Call 255 returns 255; call 256 sees 256, resets to 0 and returns 255 again; call 257 returns
     * 1.
     */
    private fun inc(): Int {
        val id = mid.incrementAndGet()
        if (id > MAX) {
            mid.set(0)
            return MAX
        }
        return id
    }
}
