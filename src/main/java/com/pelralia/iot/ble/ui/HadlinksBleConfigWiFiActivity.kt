/*
 * Shows an entry screen with two buttons, one opening the master screen and one opening the
 * peripheral screen through each activity's skip helper. It also asks for coarse location
 * permission as it opens.
 */
package com.pelralia.iot.ble.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.pelralia.iot.ble.R

class HadlinksBleConfigWiFiActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hadlinks_ble_config_wifi_demo)
        findViewById<View>(R.id.hadlinks_action_master).setOnClickListener {
            HadlinksBleConfigWiFiMasterActivity.skip(this)
        }
        findViewById<View>(R.id.hadlinks_action_peripheral).setOnClickListener {
            HadlinksBleConfigWiFiPeripheralActivity.skip(this)
        }

        // Asks at every creation with request code 10; this activity does not read the result.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
            10
        )
    }

    companion object {
        internal fun skip(context: Context) {
            val intent = Intent(context, HadlinksBleConfigWiFiActivity::class.java)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // Android throws; an Activity context starts it in the current task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
