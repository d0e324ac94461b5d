// Stand-in for the JPush Android client's JPushMessageReceiver (cn.jiguang.sdk:jpush, served by no registry): the
// receiver an app subclasses to hear from the push client. Only the tapped-notification callback: the tap arrives as
// the broadcast JPushInterface.ACTION_NOTIFICATION_OPENED (sent by the start harness or a test) and is dropped while
// push is stopped.
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage

abstract class JPushMessageReceiver : BroadcastReceiver() {

    open fun onNotifyMessageOpened(context: Context, message: NotificationMessage) {}

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != JPushInterface.ACTION_NOTIFICATION_OPENED || JPushInterface.isPushStopped(context)) return
        onNotifyMessageOpened(context, NotificationMessage().apply {
            notificationExtras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA)
        })
    }
}
