// Stand-in for the JPush Android client (cn.jpush.android, cn.jiguang.sdk:jpush), which no registry serves: only the
// members the app calls. Push is a remote service that is not rebuilt here, so the alias and the stopped state are
// kept in memory per process.
package cn.jpush.android.api

import android.content.Context

object JPushInterface {

    @Volatile
    private var debugMode = false

    @Volatile
    private var appContext: Context? = null

    @Volatile
    private var alias: String? = null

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
    }

    @JvmStatic
    fun deleteAlias(context: Context, sequence: Int) {
        alias = null
    }

    @JvmStatic
    fun stopPush(context: Context) {
        stopped = true
    }

    @JvmStatic
    fun resumePush(context: Context) {
        stopped = false
    }
}
