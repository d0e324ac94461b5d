/*
 * True only when both SSID and password are non-empty; whitespace counts as content.
 */
@file:JvmName("ConfigDataKt")

package com.pelralia.iot.ble.data

fun ConfigData<*>.isHasSsidAndPwd():Boolean
        = ssid.isNotEmpty() && password.isNotEmpty()
