package com.pelralia.ns.data.module.logger

import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.ToastUtil

object ConfigLogger2{

    private const val LOGGER = "logger"

    private var mStart = false
    private val mQueue = mutableListOf<LoggerBean>()

    @Synchronized
    fun start() {
        loge("start............")
    }

    fun addLog(msg: String) {
        // The message is only logged with the current start flag. It is not queued.
        loge("addLog...."+msg+"........ $mStart")
    }

    fun stop() {
        loge("stop............ size=${mQueue.size}")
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
