/*
 * An Android Service that starts logging when it is bound. createBundle puts a LogContext.Param
 * into extras, and onBind reads it back to build a LogContext and a started LogBinder.
 */
package com.torvavex.android.logger.main

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import androidx.core.os.bundleOf

/*
    日志服务，绑定时根据传入的参数创建并启动 LogBinder。
 */
class LogService : Service() {

    companion object {

        private const val PARAM: String = "param_"

        /**
         * The returned Bundle must end up as the bind Intent's extras, because onBind reads the
         * param from the same key.
         */
        fun createBundle(param: LogContext.Param): Bundle {
            return bundleOf(PARAM to param)
        }

    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onBind(intent: Intent?): IBinder? {
        // If the intent, extras or param is missing, null is returned and no binder is made. Each
        // bind that carries a param creates and starts a new LogBinder.
        return intent?.extras?.getParcelable<LogContext.Param>(PARAM)?.let { param ->
            LogContext(applicationContext ,param).let {
                LogBinder(it).apply {
                    start()
                }
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

}
