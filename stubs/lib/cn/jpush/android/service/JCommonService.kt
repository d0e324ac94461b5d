// Stand-in for the JPush Android client's JCommonService (cn.jiguang.sdk:jpush, served by no registry): the service an
// app subclasses so the push SDK can run in its process. Push is not rebuilt here, so it binds nothing.
package cn.jpush.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class JCommonService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null
}
