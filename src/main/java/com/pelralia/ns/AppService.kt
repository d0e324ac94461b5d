/*
 * Runs a foreground service that keeps an ongoing notification showing while the app runs. start
 * picks startForegroundService on Android O and later, or startService on older versions, and logs
 * any throwable instead of passing it up. Each onStartCommand builds the channel and notification
 * again and calls startForeground. START_STICKY asks the system to recreate the service after it
 * is killed. onDestroy removes the notification, and binding returns null.
 */
package com.pelralia.ns

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.ui.MainActivity

class AppService : Service() {

    companion object {
        /**
         * This counter is shared by all instances and grows on every startForeground, so the ids
         * go 1, 2, 3 and so on across calls.
         */
        private var index = 1

        @JvmStatic
        fun start(application: Activity) {
            LogUtil.i("start", "AppService")
            try {
                // A service started this way on O and later must soon call startForeground, which
                // onStartCommand does through initNotification.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    LogUtil.i("start 0", "AppService")
                    application.startForegroundService(Intent(application, AppService::class.java))
                } else {
                    LogUtil.i("start 1", "AppService")
                    application.startService(Intent(application, AppService::class.java))
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                LogUtil.i("error $e", "AppService")
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtil.i("onStartCommand", "AppService")
        initNotification()
        return START_STICKY
    }

    override fun onCreate() {
        super.onCreate()
        LogUtil.i("onCreate", "AppService")
    }

    private fun initNotification() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from O, so older versions build the notification
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "com.pelralia.ns.rel",
                "埋点上传",
                NotificationManager.IMPORTANCE_HIGH
            )
            manager.createNotificationChannel(channel)
        }

        // Tapping the notification opens MainActivity.
        val pendingIntent: PendingIntent = Intent(this, MainActivity::class.java).let {
            PendingIntent.getActivity(this, 0, it, 0)
        }

        val title = "${application.resources.getString(R.string.app_name)} 正在运行"
        val mNotification: Notification = NotificationCompat.Builder(this, "com.pelralia.ns.rel")
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText("")
            .setAutoCancel(false)
            .setOngoing(true)
            .build()

        // Post-increment means the first call posts id 1 and the next posts id 2.
        startForeground(index++, mNotification)
        LogUtil.i("initNotification", "AppService")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.i("onDestroy", "AppService")
        // Passing true also removes the ongoing notification.
        stopForeground(true)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

}
