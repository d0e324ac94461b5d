/*
 * Declares an empty class, used as the element type of BleWriter's queue.
 */
package com.pelralia.iot.ble.data

@Deprecated("delete")
class Operator
