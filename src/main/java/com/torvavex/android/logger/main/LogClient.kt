/*
 * Connects an app to the logger, either by binding LogService or, when param.service is false, by
 * creating a LogBinder in the same process. Either way, the connection ends up in proxy. Every
 * save and task call goes through proxy and is silently skipped while it is null, so bind must
 * come first. After each connection, prepareCrash starts logcat capture and a crash hook. On a
 * crash, the hook saves a CrashLog and the buffered logcat lines under fixed keys that share one
 * matchKey.
 */
package com.torvavex.android.logger.main

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.torvavex.android.logger.ILogAidlInterface
import com.torvavex.android.logger.sGSON
import com.torvavex.android.logger.sManagerExecutorService
import com.torvavex.android.logger.sUploadExecutorServiceClient
import com.torvavex.android.logger.cases.crash.CrashCase2
import com.torvavex.android.logger.cases.logcat.LogcatCase2
import com.torvavex.android.logger.cases.point.Point
import com.torvavex.android.logger.data.TaskData
import com.torvavex.android.logger.ext.ld
import com.torvavex.android.logger.ext.le
import com.torvavex.android.logger.upload.CrashLog
import com.torvavex.android.logger.upload.SysLog
import java.util.UUID
import java.util.concurrent.Callable

class LogClient(private val context: LogContext) {

    /**
     * Null until onServiceConnected runs or the in-process branch of bind sets it. It is cleared
     * again on disconnect.
     */
    private var proxy: ILogAidlInterface? = null

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            proxy = ILogAidlInterface.Stub.asInterface(service)
            ld("LogClient onServiceConnected $proxy")
            prepareCrash()
        }

        // Rebinds at once, so a dropped service connection is re-established without the caller
        // doing anything.
        override fun onServiceDisconnected(name: ComponentName?) {
            ld("LogClient onServiceDisconnected")
            proxy = null
            bind()
        }
    }

    fun addCustom(taskId: String, point: Point) {
        proxy?.save(taskId, LogBinder.TYPE_CUSTOM, sGSON.toJson(point))
    }

    fun addCustomByTag(tag: String, point: Point) {
        proxy?.saveByTag(tag, LogBinder.TYPE_CUSTOM, sGSON.toJson(point))
    }

    /**
     * Blocks the calling thread on f.get() until the executor task ends. Each empty or null id
     * raises count, and the do-while exits once count reaches 31, so there are at most 31
     * back-to-back attempts with no delay. If all of them fail, the method returns null. With
     * proxy null, every attempt returns null immediately.
     */
    fun newTask(taskData: TaskData): String? {
        ld("LogClient::newTask $taskData proxy=$proxy")
        val f = sManagerExecutorService.submit(Callable {
            // Retry until the remote side hands back a non-empty task id
            var count = 0
            var result: String? = null
            do {
                val id = proxy?.newTask(taskData.tag, taskData.type.name, taskData.desc)
                ld("LogClient::newTask id=$id proxy=$proxy")
                // In a do-while, continue jumps straight to the count <= 30 check rather than
                // restarting the body unconditionally.
                if (id.isNullOrEmpty()) {
                    count++
                    continue
                }
                result = id
                break
            } while (count <= 30)
            le("LogClient::newTask $result <<<<")
            result
        })
        return f.get()
    }

    fun cancelTask(taskId: String) {
        proxy?.cancelTask(taskId)
    }

    fun cancelTaskByTag(tag: String) {
        proxy?.cancelTaskByTag(tag)
    }

    fun bind() {
        val param = context.param
        ld("LogClient:: bind $context")
        // The in-process branch never gets an onServiceConnected callback, so it starts the binder
        // and calls prepareCrash itself.
        if (param.service) {
            val intent = Intent(context.context, LogService::class.java)
            intent.putExtras(LogService.createBundle(param))
            val bindResult = context.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            ld("LogClient:: bind result = $bindResult")
        } else {
            LogBinder(context).also { proxy = it }.start()
            prepareCrash()
        }
    }

    fun stop() {
        proxy?.stop()
        logcatCase?.stop()
        logcatCase = null
    }

    fun unBind() {
        context.context.apply {
            unbindService(serviceConnection)
        }
        logcatCase?.stop()
        logcatCase = null
    }

    /**
     * Kept so the crash handler can read the buffered logcat lines; each prepareCrash replaces it.
     */
    private var logcatCase: LogcatCase2? = null

    /**
     * Can run again on every reconnect, so the previous logcat capture is stopped before a new one
     * starts.
     */
    fun prepareCrash() {
        ld("【[TaskManager::prepareCrash]】${hashCode()}")
        logcatCase?.stop()
        logcatCase = null
        val lc = LogcatCase2(context.context)
        lc.start()
        logcatCase = lc
        ld(">>>TaskManager::prepareCrash LogcatCase2 start ok")
        CrashCase2(context) { _, e ->
            le(">>>TaskManager::prepareCrash crash!!!!!!!!")
            // The same matchKey goes into the CrashLog and the SysLog, so the crash record and its
            // logcat lines can be paired later.
            sUploadExecutorServiceClient.execute {
                val matchKey = UUID.randomUUID().toString()
                val crashLog = CrashLog(context.phoneInfo, context.appInfo, e, System.currentTimeMillis(), matchKey)
                proxy?.save("com.pelralia.android.logger.key.crash_", LogBinder.TYPE_CRASH, sGSON.toJson(crashLog))
                val cacheList = logcatCase?.getCacheList() ?: emptyList()
                le(">>>TaskManager::prepareCrash sys.size = ${cacheList.size}")
                val sysLog = SysLog(context.phoneInfo, context.appInfo, cacheList, matchKey)
                // Each logcat entry is sent as its own save call, one binder call per entry.
                sysLog.data.forEach {
                    proxy?.save("com.pelralia.android.logger.key.sys_", LogBinder.TYPE_SYS, sGSON.toJson(it))
                }
                // Capture stops after the lines are saved; it only restarts on the next
                // prepareCrash.
                logcatCase?.stop()
            }
        }.start()
        ld(">>>TaskManager::prepareCrash CrashCase2 start ok")
    }
}
