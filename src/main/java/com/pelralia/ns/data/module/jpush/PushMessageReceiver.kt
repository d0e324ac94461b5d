package com.pelralia.ns.data.module.jpush

import android.content.Context
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

/**
 * Hears from the push client: a tapped notification opens its device (JPushHolder.handleMessage).
 */
class PushMessageReceiver : JPushMessageReceiver() {

    override fun onNotifyMessageOpened(context: Context, message: NotificationMessage) {
        JPushHolder.handleMessage(context, message)
    }
}
