/*
 * Holds one process-wide logger: init builds the context once, start creates a client from it and
 * binds it, and the task and point calls forward to that client. Any call made before start has
 * created the client does nothing, and newTask then returns null. stop clears the started flag and
 * stops the client but keeps the reference, so a later start finds the client still set and
 * returns without binding again.
 */
package com.torvavex.android.logger

import android.app.Application
import android.os.RemoteException
import com.torvavex.android.logger.cases.point.Point
import com.torvavex.android.logger.data.TaskData
import com.torvavex.android.logger.ext.ld
import com.torvavex.android.logger.ext.openDebug
import com.torvavex.android.logger.main.LogClient
import com.torvavex.android.logger.main.LogContext

object BuguLoggers {

    private var logContext: LogContext? = null

    private var taskManagerClient: LogClient? = null

    private var start = false

    fun init(app: Application, param: LogContext.Param) {
        // Repeated calls keep the first context and params, and the debug flag is not changed.
        if (logContext != null) {
            return
        }
        val cxt = app.applicationContext
        logContext = LogContext(cxt, param)
        openDebug(param.debug)
    }

    @JvmStatic
    fun start() {
        if (start) {
            return
        }
        // This is set only once init has given a context, so a call before init does not count as
        // started and a later call can still create the client.
        start = logContext != null
        //已经绑定不再绑定
        if (taskManagerClient != null) {
            return
        }

        // With no context yet, no client is created and the call does nothing.
        logContext?.also {
            val client = LogClient(it)
            taskManagerClient = client
            "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++".ld()
            "        BuguLogger $VERSION start!          ".ld()
            "        ${it.display}                   ".ld()
            "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++".ld()
            client.bind()
        }
    }

    @JvmStatic
    @Throws(RemoteException::class)
    fun stop() {
        "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++".ld()
        "        STOP                                        ".ld()
        "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++".ld()
        start = false
        taskManagerClient?.stop()
    }

    @JvmStatic
    fun newTask(tag: String): String? {
        val data = TaskData.create(tag = tag, type = TaskData.Type.Custom)
        // Null when start has not yet created a client.
        return taskManagerClient?.newTask(data)
    }

    @JvmStatic
    @Throws(RemoteException::class)
    fun cancelTask(taskId: String) {
        taskManagerClient?.cancelTask(taskId)
    }

    @JvmStatic
    fun cancelTaskByTag(tag: String) {
        taskManagerClient?.cancelTaskByTag(tag)
    }

    @JvmStatic
    @Throws(RemoteException::class)
    fun addCustom(taskId: String, point: Point) {
        taskManagerClient?.addCustom(taskId, point)
    }

    @JvmStatic
    fun addCustomByTag(tag: String, point: Point) {
        taskManagerClient?.addCustomByTag(tag, point)
    }

    @JvmStatic
    fun testCrash() {
        // Always throws an IllegalStateException, and nothing here catches it.
        throw IllegalStateException("BuguLog测试异常")
    }
}
