/*
 * Fills three text views with a device's product name, MAC and deviceId, under a title bar whose
 * back action finishes the screen. The device is chosen from the value
 * StoveMoreActivity.tryGetProductKey reads from the launch extras. With no value,
 * CurrentDeviceManager supplies it. Otherwise a Product is built and StoveMoreActivity looks up
 * the device. jump writes those extras through StoveMoreActivity.createBundle.
 */
package com.pelralia.ns.ui.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.module.mqtt.tsl.Product
import com.pelralia.ns.ui.common.initTitles
import com.pelralia.ns.ui.device.stove.StoveMoreActivity
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager

class DeviceInfoActivity(@LayoutRes layoutResId: Int = R.layout.activity_device_info) :
    BaseActivity(layoutResId) {

    override fun initialize() {
        super.initialize()

        initTitles(back = {
            finish()
        }, titleView = {

            text = context.getString(R.string.device_info)
        })

        // A null result becomes the empty string, so it takes the same fallback path as an empty
        // key.
        val pk = StoveMoreActivity.tryGetProductKey(intent?.extras) ?: ""
        if (pk.isEmpty()) {
            val device = CurrentDeviceManager.requestDevice()

            initDeviceInfo(device)
            return
        }

        val product = Product.from(pk)
        // If no device is found, the screen stays open with only the title set.
        val device = StoveMoreActivity.tryGetDevice(product) ?: return

        initDeviceInfo(device)
    }

    private fun initDeviceInfo(device: Device) {
        findViewById<TextView>(R.id.tv_device_product_name_value)
            .setText(device.productName)

        findViewById<TextView>(R.id.tv_device_mac_value)
            .setText(device.mac)

        findViewById<TextView>(R.id.tv_device_sn_value)
            .setText(device.deviceId)
    }

    companion object {

        fun jump(context: Context, pk: String) {
            val bundle = StoveMoreActivity.createBundle(pk)
            if (context is Activity) {
                val intent = Intent(context, DeviceInfoActivity::class.java)
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
                context.startActivity(intent)
            } else {
                val intent = Intent(context, DeviceInfoActivity::class.java)
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
                // A non-Activity context has no task to join, so Android requires
                // FLAG_ACTIVITY_NEW_TASK here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }
}
