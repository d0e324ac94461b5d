@file:JvmName("ConfigDataKt")

package com.pelralia.iot.ble.data

/**
 * Both must be non-empty; whitespace-only values still count as present.
 */
val ConfigData<*>.isHasSsidAndPwd:Boolean get()
        = ssid.isNotEmpty() && password.isNotEmpty()
