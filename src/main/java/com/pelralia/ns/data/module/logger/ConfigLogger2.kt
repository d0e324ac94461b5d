package com.pelralia.ns.data.module.logger

import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.ToastUtil

object ConfigLogger2{

    private const val LOGGER = "logger"

    private var mStart = false
    private val mQueue = mutableListOf<LoggerBean>()

    /**
     * Each start drops the lines kept from the previous run.
     */
    @Synchronized
    fun start() {
        loge("start............")
        mQueue.clear()
        mStart = true
    }

    /**
     * The message is kept with its time (at most 10000), for share to export.
     */
    @Synchronized
    fun addLog(msg: String) {
        loge("addLog...."+msg+"........ $mStart")
        if (mQueue.size < 10000) mQueue += LoggerBean(System.currentTimeMillis(), msg)
    }

    /**
     * The lines are kept after stop, so share still exports the last run.
     */
    fun stop() {
        loge("stop............ size=${mQueue.size}")
        mStart = false
    }

    @Synchronized
    fun share(context: BaseActivity) {
        // Copies the queue under the lock so the export works on a fixed list.
        val list = mQueue.toList()
        loge("stop............ size=${list.size}")
        // With nothing queued, a toast is shown and no file is written.
        if (list.isEmpty()) {
            context.runOnUiThread {
                ToastUtil.toast("日志列表为空")
            }
            return
        }
        context.applicationContext.export2File2(list.toList()) {
            context.runOnUiThread {
                ToastUtil.toast("保存至${it.absolutePath}")
            }
        }
    }
}
