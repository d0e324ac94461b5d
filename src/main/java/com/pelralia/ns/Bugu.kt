/*
 * Sets up and starts the BuguLoggers library on a coroutine in the process lifecycle scope. The
 * parameters combine fixed app identity and build values with the current user name and device and
 * app details. Debug is off, minLogSize is 5, mode is 0 and service is on.
 */
package com.pelralia.ns

import android.app.Application

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.torvavex.android.logger.BuguLoggers
import com.torvavex.android.logger.main.LogContext
import com.torvavex.android.logger.upload.AppInfo
import com.torvavex.android.logger.upload.PhoneInfo

import kotlinx.coroutines.launch

import kotlin.jvm.JvmStatic

object Bugu {

    @JvmStatic
    fun init(app: Application) {
        ProcessLifecycleOwner.get().lifecycleScope.launch {
            val param = LogContext.Param.Builder()
                .appId("YOUR_APP_ID")
                .appKey("YOUR_APP_KEY")
                // The setting ns.logger.url points the logger at another server; "" is its own host.
                .host(System.getProperty("ns.logger.url") ?: "")
                .user(UserHolder.sUserName)
                .debug(false)
                .minLogSize(5)
                .mode(0)
                .service(true)
                .phoneInfo(PhoneInfo.Builder(app).build())
                .appInfo(
                    AppInfo.Builder(app)
                        .applicationId("com.pelralia.ns.rel")
                        .versionCode("226")
                        .versionName("1.8.226")
                        .buildType("release")
                        .flavor("")
                        .build()
                )
                .build()
            // Init comes first so start runs with this app and these parameters in place.
            BuguLoggers.init(app, param)
            BuguLoggers.start()
        }
    }

}
