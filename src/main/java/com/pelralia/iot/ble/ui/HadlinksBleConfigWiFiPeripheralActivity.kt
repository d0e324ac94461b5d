package com.pelralia.iot.ble.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

/**
 * Demo screen for the peripheral role (the phone acting as the device), opened from
 * HadlinksWiFiDemo.toPeripheral and the demo home. The module has no peripheral side yet
 * (core/BlePeripheral declares nothing), so the screen only names the role.
 */
class HadlinksBleConfigWiFiPeripheralActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "BLE peripheral" })
    }

    companion object {
        internal fun skip(context: Context) {
            val intent = Intent(context, HadlinksBleConfigWiFiPeripheralActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
