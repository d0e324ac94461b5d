/*
 * Records logcat lines through LoggerManager while running, then exports the lines from three tags
 * to a file. start clears the list and registers this listener, stop unregisters it, and share
 * filters a copy and writes it out. The lines stay after stop, so share still exports the last
 * run.
 */
package com.pelralia.ns.data.module.logger

import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.ToastUtil
import com.google.gson.Gson

object ConfigLogger : LoggerManager.OnLogcatListener{

    private const val LOGGER = "logger"

    private val gson : Gson by lazy {
        Gson()
    }

    private var mStart = false
    private val mList = mutableListOf<LogLine>()

    private var mTagFilter = TagFilter("__EsptouchTask")
    private var mTagFilter2 = TagFilter("configWifi")
    private var mTagFilter3 = TagFilter("addDevice")

    @Synchronized
    fun start() {
        loge("start............")
        mList.clear()
        LoggerManager.addOnLogcatListener(this)
        LoggerManager.start()
    }

    fun stop() {
        loge("stop............ size=${mList.size}")
        LoggerManager.removeOnLogcatListener(this)
        LoggerManager.cancel()
    }

    @Synchronized
    fun share(context: BaseActivity) {
        // A line is kept if any one of the three tag filters accepts it.
        val list = mList.toList().filter {
            mTagFilter2.validate(it) || mTagFilter.validate(it) || mTagFilter3.validate(it)
        }
        loge("stop............ size=${list.size}")
        // With nothing to export no file is written; only a toast is shown.
        if (list.isEmpty()) {
            context.runOnUiThread {
                ToastUtil.toast("日志列表为空")
            }
            return
        }
        // The callback gets the written file, and its toast is posted to the UI thread.
        context.applicationContext.export2File(list.toList()) {
            context.runOnUiThread {
                ToastUtil.toast("保存至${it.absolutePath}")
            }
        }
    }

    override fun onCatch(line: LogLine) {
        // Adding stops once the size passes 10000, so the list holds at most 10001 lines.
        if (mList.size > 10000) return
        mList += line
        loge(" >>>onCatch")
    }
}
