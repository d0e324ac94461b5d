/*
 * Sealed root of every status family; its own Idle singleton reports code 0.
 */
package com.pelralia.iot.ble.data

sealed class Status{
    object Idle : Status(),Level{
        override val code: Int
            get() = 0
    }
}
