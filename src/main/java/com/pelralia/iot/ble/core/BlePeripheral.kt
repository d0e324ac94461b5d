/*
 * Declares an empty deprecated class with no members or behavior.
 */
package com.pelralia.iot.ble.core

@Deprecated("")
class BlePeripheral
