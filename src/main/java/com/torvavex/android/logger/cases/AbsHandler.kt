/*
 * Gives each subclass its own named background thread and a Handler bound to that thread's looper.
 * Messages sent to the Handler are passed on to the overridable doHandler. The post helpers queue
 * runnables on the same thread.
 */
package com.torvavex.android.logger.cases

import android.os.Handler
import android.os.HandlerThread
import android.os.Message

abstract class AbsHandler(protected val tag: String) {

    private val mHandlerThread: HandlerThread
    protected val mHandler: Handler
    init {
        val thread = HandlerThread(tag)
        mHandlerThread = thread
        // The thread is started before the Handler is built, because the Handler takes its looper
        // from the running thread.
        mHandlerThread.start()
        mHandler = object : Handler(thread.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                doHandler(msg)
            }
        }
    }

    /**
     * 线程安全地延迟执行任务
     * @param internal long
     * @param runnable Runnable
     */
    protected fun postDelay (internal: Long = 0, runnable: Runnable) {
        // The delay is in milliseconds, and the default of 0 queues the runnable without waiting.
        mHandler.postDelayed(runnable, internal)
    }

    /**
     * 线程安全地执行任务
     * @param runnable Runnable
     */
    protected fun post(runnable: Runnable) {
        mHandler.post(runnable)
    }

    /**
     * 清理Handler，所有Callbacks都不会执行
     */
    protected fun onHandlerClear() {
        // Passing null removes every pending callback and message on this handler, whatever token
        // it was posted with.
        mHandler.removeCallbacksAndMessages(null)
    }

    protected open fun doHandler(msg: Message) {

    }


}
