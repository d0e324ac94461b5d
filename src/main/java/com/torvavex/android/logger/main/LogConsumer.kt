/*
 * Drains pending upload tasks from the local database in a polling loop, one task per pass. On
 * each pass handle fetches a task with its logs, writes them to a file through save2File, logs in
 * on first need, uploads through the shared executor and deletes the task if the upload succeeds.
 * start blocks the calling thread until stop clears the flag, sleeping between passes. The sleep
 * doubles after each pass that finished no task and resets to 2000 ms after one that did. Token
 * and open state persist across passes, and login is repeated on later passes while the token is
 * still empty.
 */
package com.torvavex.android.logger.main

import com.torvavex.android.logger.sManagerExecutorService
import com.torvavex.android.logger.cases.FilePaths
import com.torvavex.android.logger.cases.LogDir
import com.torvavex.android.logger.db.DbException
import com.torvavex.android.logger.db.TaskAndLog
import com.torvavex.android.logger.db.entity.DBLog
import com.torvavex.android.logger.db.entity.TaskEntity
import com.torvavex.android.logger.db.entity.display
import com.torvavex.android.logger.ext.closeSafely
import com.torvavex.android.logger.ext.ld
import com.torvavex.android.logger.ext.le
import com.torvavex.android.logger.http.UploadRequest
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicReference

class LogConsumer constructor(override val context: LogContext) : IConsumer, Runnable {

    companion object {
        /**
         * Upper bound for the back-off sleep in ms; checkDelay never raises _delay past it.
         */
        private const val DELAY_MAX = 16000L
    }

    /**
     * Loop flag held atomically so that a stop call from another thread is seen by the running
     * loop.
     */
    private val _start = AtomicReference<Boolean>(false)
    /**
     * Current sleep between passes in ms, starting at 2000 and doubled up to DELAY_MAX by
     * checkDelay.
     */
    private var _delay = 2000L
    /**
     * Login token, empty until a login returns one; while it is empty, handle logs in again on
     * each pass that reaches step 2.
     */
    private var _token = ""
    /**
     * Second value returned by login; when false, Custom tasks stay in the database and are not
     * uploaded.
     */
    private var _open = true

    override fun start() {
        _start.set(true)
        while (_start.get()) {
            // A pass that finished no task lengthens the wait, while a finished one resets it, so
            // a backlog drains at the short interval.
            if (!handle()) checkDelay() else _delay = 2000
            // An interrupted sleep is ignored, so only the flag ends the loop.
            try {
                Thread.sleep(_delay)
            } catch (e: Exception) {
            }
        }
        _start.set(false)
    }

    private fun handle(): Boolean {
        var file: File? = null
        var res: TaskAndLog? = null
        try {
            // A failing query is treated like an empty queue, so the loop backs off instead of
            // ending.
            res = context.dbDataSource.findLogToUpload()
        } catch (e: Throwable) {
        }
        if (res == null) {
            //没有上传任务
            return false
        }
        ld("LogConsumer::handle 存在Task=${res.taskEntity.id} type=【${res.taskEntity.type}】，日志数量：${res.logs.size} ，等待${_delay}ms")
        val taskEntity = res.taskEntity
        val logs = res.logs

        ld("-----------------------------------------------------------------")
        ld("【LogConsumer::handle 上传准备 a】")

        //1.----------- 获取数据生成file
        if ((res.taskEntity.type == TaskEntity.Type.Crash.type && logs.isNotEmpty()) || logs.size >= context.param.minLogSize) {
            ld("---->1.LogConsumer::handle 获取数据生成file")
            try {
                file = save2File(taskEntity, logs)
            } catch (e: Throwable) {
                e.printStackTrace()
                le("---->1.LogConsumer::handle 获取数据生成file error ${e.localizedMessage}")
            }
            // When writing fails, the task stays in the database and is tried again on a later
            // pass.
            if (file == null) {
                return false
            }
            ld("---->1.LogConsumer::handle 获取数据生成file [ok]")
        } else {
            le("【LogConsumer::handle 此task记录为空！z】")
            try {
                // Returning the delete result means a successful delete counts as a finished pass
                // and keeps the short delay.
                return context.dbDataSource.deleteTask(taskEntity.id)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return false
        }

        //2.----------------- 检查token是否存在
        ld("---->2.LogConsumer::handle 检查token ...")
        // Login is submitted to the shared executor and awaited with get, so this loop thread
        // blocks until it completes.
        if (_token.isEmpty()) {
            try {
                val _login = sManagerExecutorService.submit(context.apiRepository.loginAndCheckNormal(
                        context.param.appId, context.param.appKey))
                val p = _login.get()
                _token = p.first
                _open = p.second
            } catch (e: Throwable) {
                e.printStackTrace()
                ld("---->2.LogConsumer::handle token error= ${e.localizedMessage}")
            }
        }
        ld("---->2.LogConsumer::handle 检查token ok open=$_open")
        // The closed state holds back only Custom tasks; Crash and System tasks still upload, with
        // an empty token if login failed.
        if (!_open && taskEntity.type == TaskEntity.Type.Custom.type) {
            return false
        }

        //3.------------- 上传
        var z = false
        ld("---->3.LogConsumer::handle 上传文件 ....")
        // upload only builds the Callable; the executor runs it, and get blocks until the upload
        // result is known.
        val _up = sManagerExecutorService.submit(upload(_token, file))
        val upResult = _up.get()
        ld("---->3.LogConsumer::handle 上传文件 $upResult")

        //4.------------ 删除task
        if (upResult) {
            ld("---->4.LogConsumer::handle 删除/更改已上传记录 ...")
            try {
                z = context.dbDataSource.deleteTask(taskEntity.id)
            } catch (e: Throwable) {
            }
            ld("---->4.LogConsumer::handle 删除/更改已上传记录 $z")
            ld("【LogConsumer::handle 上传自定义 完毕 z】")
        }
        return z
    }

    override fun stop() {
        _start.set(false)
    }

    override fun run() {
        start()
    }

    /**
     * Writes a plain-text file containing a version line, a task section and one display line per
     * log, then closes it and returns it for upload. The name joins the task tag, the configured
     * user and a prefix built from the task timestamp. The directory follows the task type, and an
     * unknown type throws DbException, which handle catches and treats as a failed pass.
     */
    @Throws(IOException::class)
    private fun save2File(taskEntity: TaskEntity, list: List<DBLog>): File {
        ld("LogConsumer::save2File 数据大小[${list.size}] ,type:${taskEntity.type}")
        val tag = taskEntity.tag
        val createTime = FilePaths.generateFilenamePrefix(taskEntity.timestamp)
        val logFile = FilePaths.generateLogFile(context.context, tag + "-" + context.param.user + "-" + createTime, when {
            taskEntity.type == TaskEntity.Type.Crash.type -> LogDir.Crash
            taskEntity.type == TaskEntity.Type.Custom.type -> LogDir.Point
            taskEntity.type == TaskEntity.Type.System.type -> LogDir.Sys
            else -> throw DbException("不支持的type${taskEntity.type}")
        })
        // createNewFile leaves an existing file untouched, so its old contents are cleared just
        // below.
        logFile.createNewFile()
        val access = RandomAccessFile(logFile, "rw")
        // A retry writes the same file again, so what an earlier pass wrote is dropped first.
        access.setLength(0)
        val start = "LogConsumer::save2File start ...[${logFile.absoluteFile}]"
        ld(start)
        access.write(("version:${context.version}\n").toByteArray())

        access.write("[任务信息]\n".toByteArray())
        access.write((taskEntity.display + "\n").toByteArray())
        access.write("[日志信息]\n".toByteArray())
        list.forEach {
            access.write((it.display() + "\n").toByteArray())
        }
        ld("LogConsumer::save2File 文件大小:${access.length()}")

        //关闭file 准备上传
        access.closeSafely()
        return logFile
    }


    /**
     * Builds the upload call from the token, a version string in the form versionName-versionCode
     * (for example 1.2-12) and the system model from phoneInfo; nothing is sent until the Callable
     * runs.
     */
    private fun upload(token: String, file: File): Callable<Boolean> {
        ld("LogConsumer::upload")
        return context.apiRepository.uploadNormal(UploadRequest(token,
                "${context.appInfo.versionName}-${context.appInfo.versionCode}",
                context.phoneInfo.sysModel), file)
    }

    /**
     * Starting from 2000, the delay goes to 4000, then 8000, then 16000, after which it stays at
     * DELAY_MAX.
     */
    private fun checkDelay() {
        _delay = if (_delay < DELAY_MAX) _delay shl 1 else DELAY_MAX
    }
}
