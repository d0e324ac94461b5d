package com.pelralia.ns

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pelralia.ns.base.BaseApp
import com.pelralia.ns.data.module.jpush.JPushHolder
import com.pelralia.ns.data.module.wifi.WifiHelper
import com.pelralia.ns.ui.MainActivity
import com.pelralia.ns.ui.SplashActivity
import com.tencent.mmkv.MMKV

/**
 * The application: process-wide set-up, and the few entry points the screens share.
 */
class App : BaseApp() {

    companion object {
        lateinit var CONTEXT: Context
            private set

        /** The versionName of the installed package. */
        val appVersion: String
            get() = CONTEXT.packageManager.getPackageInfo(CONTEXT.packageName, 0).versionName.orEmpty()

        /** Starts the app again from its launcher screen in a new task, dropping every open screen. */
        fun reStart() {
            CONTEXT.startActivity(
                Intent(CONTEXT, SplashActivity::class.java)
                    .setAction(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }

        /** Goes back to the main screen, closing every screen opened above it. */
        fun toMain(activity: Activity) {
            activity.startActivity(
                Intent(activity, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
            activity.finish()
        }
    }

    override fun init() {
        CONTEXT = this
        MMKV.initialize(this)
    }

    override fun initCurrentProcess() {
        Bugu.init(this)
        JPushHolder.init(this)
        WifiHelper.registerWifi(this)
    }
}
