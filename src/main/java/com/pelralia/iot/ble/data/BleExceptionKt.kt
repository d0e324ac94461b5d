/*
 * Turns any message string into a BleOperationException, code defaulting to -1.
 */
@file:JvmName("BleExceptionKt")

package com.pelralia.iot.ble.data

fun String.bleException(code:Int = -1,cause:Throwable? = null) = BleException.BleOperationException(code = code, msg = this,cause = cause)
