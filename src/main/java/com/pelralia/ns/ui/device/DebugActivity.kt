/*
 * Screen that only inflates the debug layout.
 */
package com.pelralia.ns.ui.device

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.pelralia.ns.R

class DebugActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_debug)
    }

    companion object {
        @JvmStatic
        fun skip(activity: Activity) {
            activity.startActivity(Intent(activity, DebugActivity::class.java))
        }
    }
}
