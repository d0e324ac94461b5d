// Stand-in for the JPush Android client's NotificationMessage (cn.jiguang.sdk:jpush, served by no registry): only the
// member the app reads, the notification's extras as a JSON string.
package cn.jpush.android.api

open class NotificationMessage {

    @JvmField
    var notificationExtras: String? = null

    override fun toString(): String = "NotificationMessage{notificationExtras='$notificationExtras'}"
}
