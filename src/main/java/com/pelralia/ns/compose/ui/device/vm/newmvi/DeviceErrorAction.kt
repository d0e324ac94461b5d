/*
 * Opens the error detail screen for a tapped tip, passing the tip's code as an Int along with its
 * key.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import android.util.Log

import com.pelralia.ns.compose.ui.device.vo.TipsData
import com.pelralia.ns.data.module.mqtt.tsl.SPlusHeaterProduct
import com.pelralia.ns.ui.device.ErrorInfoActivity

internal class DeviceErrorAction(val activity: DeviceComposeActivityV2): (TipsData) -> Unit {
    override fun invoke(error: TipsData) {
        // A key that differs from SPlusHeaterProduct.key only logs a warning, and navigation still
        // goes ahead.
        if (error.key != SPlusHeaterProduct.key) {
            Log.w("Product", "key may be wrong.")
        }
        ErrorInfoActivity.jump(activity, error.code.toInt(), error.key)
    }
}
