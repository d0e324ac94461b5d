/*
 * Parcelable record of a found device, keyed by mac, with a mutable name, an optional code, a
 * fixed debug list of three entries and a two-line display label.
 */
package com.pelralia.ns.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DeviceFound(
    var name: String = "",
    val mac: String,
    val code: String = "",
) : Parcelable {
    companion object {
        private val Device_test86 = DeviceFound(name = "测试专用test86", mac = "test86")
        private val Device_B0F41659124 =
            DeviceFound(name = "测试专用B0F41659124", mac = "B0F41659124")
        private val Device_B0F41659123 =
            DeviceFound(name = "测试专用B0F41659123", mac = "B0F41659123")
        val DEBUG_LIST = listOf(
            Device_test86, Device_B0F41659124, Device_B0F41659123
        )
    }
}

/**
 * For example, name "a" and mac "b" give "a\n(b)".
 */
val DeviceFound.displayName get(): String = "$name\n($mac)"
