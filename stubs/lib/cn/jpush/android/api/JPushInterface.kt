// Stand-in for the JPush Android client (cn.jpush.android, cn.jiguang.sdk:jpush), which no registry serves: only the
// members the app calls. Push is a remote service that is not rebuilt here, so the alias and the stopped state are
// kept in memory per process. A tapped notification reaches the app's JPushMessageReceiver as the broadcast
// ACTION_NOTIFICATION_OPENED with the notification's extras (JSON) under EXTRA_EXTRA, which the start harness or a test
// sends. The alias set and the stop are printed, as the push console would show them.
package cn.jpush.android.api

import android.content.Context

object JPushInterface {

    const val ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED"

    const val EXTRA_EXTRA = "cn.jpush.android.EXTRA"

    @Volatile
    private var debugMode = false

    @Volatile
    private var appContext: Context? = null

    /** The alias pushes are addressed to; null when none is set. */
    @Volatile
    var alias: String? = null
        private set

    @Volatile
    private var stopped = false

    @JvmStatic
    fun setDebugMode(debug: Boolean) {
        debugMode = debug
    }

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    @JvmStatic
    fun setAlias(context: Context, sequence: Int, alias: String) {
        this.alias = alias
        println("[push] alias set: $alias")
    }

    @JvmStatic
    fun deleteAlias(context: Context, sequence: Int) {
        alias = null
        println("[push] alias deleted")
    }

    @JvmStatic
    fun stopPush(context: Context) {
        stopped = true
        println("[push] stopped")
    }

    @JvmStatic
    fun resumePush(context: Context) {
        stopped = false
        println("[push] resumed")
    }

    @JvmStatic
    fun isPushStopped(context: Context): Boolean = stopped
}
