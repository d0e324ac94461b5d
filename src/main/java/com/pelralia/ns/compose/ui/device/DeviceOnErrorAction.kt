/*
 * Opens the error detail screen for a tapped tip, passing its code as an Int and its key.
 */
package com.pelralia.ns.compose.ui.device

import android.util.Log
import com.pelralia.ns.compose.ui.device.vo.TipsData
import com.pelralia.ns.data.module.mqtt.tsl.SPlusHeaterProduct
import com.pelralia.ns.ui.device.ErrorInfoActivity

internal class DeviceOnErrorAction(private val activity: DeviceComposeActivity) : (TipsData) -> Unit {

    override fun invoke(error: TipsData) {
        // A key other than SPlusHeaterProduct.key only logs a warning; the jump still happens.
        if (error.key != SPlusHeaterProduct.key) {
            Log.w("Product", "key may be wrong.")
        }
        ErrorInfoActivity.jump(activity, error.code.toInt(), error.key)
    }
}
