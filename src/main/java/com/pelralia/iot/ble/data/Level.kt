/*
 * Status types implement this to expose one fixed numeric code per family.
 */
package com.pelralia.iot.ble.data

interface Level {
    val code:Int
}
