/*
 * Hosts a Compose screen for a web page. onCreate reads optional "url" and "title" extras and
 * passes them, with a callback that finishes the activity, to Greeting inside MdcTheme and a
 * background Surface.
 */
package com.pelralia.ns.compose

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import com.google.accompanist.themeadapter.material.MdcTheme
import kotlin.jvm.JvmStatic

class ComposeActivity : ComponentActivity() {
    companion object {
        @JvmStatic
        fun ship(activity: Activity) {
            activity.startActivity(
                Intent(activity, ComposeActivity::class.java)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing intent, extras bundle or key yields an empty string. The intent built by ship
        // adds no extras, so both values come out empty on that path.
        val url = intent?.extras?.getString("url") ?: ""
        val title = intent?.extras?.getString("title") ?: ""
        setContent {
            MdcTheme {
                Surface(color = MaterialTheme.colorScheme.background) {
                    // The lambda lets the UI's back action close this activity.
                    Greeting(title = title, url = url,{finish()})
                }
            }
        }


    }
}
