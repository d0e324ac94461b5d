/*
 * Implements the AIDL stub as the service side of the logger; in-process, LogClient uses an
 * instance directly as its proxy. Incoming log calls carry a numeric type and a JSON payload,
 * which is parsed into the matching BuguLog subtype and handed to the producer that LogServer
 * finds by task id or tag. Task lifecycle calls (newTask, cancel, start, stop) are delegated to
 * LogServer. Apart from newTask, which returns an id, these return RESULT_OK.
 */
package com.torvavex.android.logger.main

import com.torvavex.android.logger.ILogAidlInterface
import com.torvavex.android.logger.cases.logcat.LogLine
import com.torvavex.android.logger.cases.point.Point
import com.torvavex.android.logger.data.BuguLog
import com.torvavex.android.logger.data.TaskData
import com.torvavex.android.logger.ext.ld
import com.torvavex.android.logger.ext.le
import com.torvavex.android.logger.upload.CrashLog
import com.google.gson.Gson

internal class LogBinder(
    context: LogContext
) : ILogAidlInterface.Stub() {
    private var taskManager = LogServer(context)
    private val gson = Gson()

    /**
     * Returns false only when the type is unknown or the payload does not parse; a null json
     * becomes "", which Gson turns into null, so it also returns false. When no producer matches
     * the id, the record is dropped but true is still returned.
     */
    override fun save(taskId: String, type: Int, json: String?): Boolean {
        val buguLog: BuguLog = when (type) {
            TYPE_SYS -> tryParse<LogLine>(json ?: "")
            TYPE_CRASH -> tryParse<CrashLog>(json ?: "")
            TYPE_CUSTOM -> tryParse<Point>(json ?: "")
            else -> null
        } ?: return false
        val producer: IProducer? = taskManager.tryGetTask(taskId)
        ld("LogBinder::save producer=$producer")
        producer?.produce(buguLog)
        return true
    }

    /**
     * Same flow as save, but the producer is looked up by tag, and a null tag is looked up as "".
     */
    override fun saveByTag(tag: String?, type: Int, json: String?): Boolean {
        val buguLog: BuguLog = when (type) {
            TYPE_SYS -> tryParse<LogLine>(json ?: "")
            TYPE_CRASH -> tryParse<CrashLog>(json ?: "")
            TYPE_CUSTOM -> tryParse<Point>(json ?: "")
            else -> null
        } ?: return false
        val producer: IProducer? = taskManager.tryGetTaskByTag(tag ?: "")
        ld("LogBinder::saveByTag producer=$producer")
        producer?.produce(buguLog)
        return true
    }

    override fun stop(): Int {
        taskManager.stop()
        return RESULT_OK
    }

    override fun start(): Int {
        taskManager.start()
        return RESULT_OK
    }

    private fun testException() {
        Thread {
            ld("LogBinder::测试binder异常")
            Thread.sleep(10000)
            try {
                throw IllegalStateException("测试binder异常～")
            } catch (e: Throwable) {
                le("LogBinder::测试binder异常 -->" + e.localizedMessage)
                throw e
            }
        }.start()
    }

    /**
     * The type string must equal a TaskData.Type enum name exactly; any other value, including
     * null, throws BuguLoggerException back to the caller. A null tag becomes "-" and a null desc
     * becomes "".
     */
    override fun newTask(tag: String?, type: String?, desc: String?): String {
        ld("LogBinder::newTask $tag $type")
        return taskManager.newTask(
            TaskData.create(
                tag = tag ?: "-",
                type = when (type) {
                    TaskData.Type.Sys.name -> TaskData.Type.Sys
                    TaskData.Type.Crash.name -> TaskData.Type.Crash
                    TaskData.Type.Custom.name -> TaskData.Type.Custom
                    else -> throw BuguLoggerException("错误的type:$type")
                },
                desc = desc ?: ""
            )
        ).taskData.id
    }

    override fun cancelTask(taskId: String?): Int {
        taskManager.cancelTask(taskId ?: "")
        return RESULT_OK
    }

    override fun cancelTaskByTag(tag: String?): Int {
        taskManager.cancelTaskByTag(tag ?: "")
        return RESULT_OK
    }

    /**
     * Catches every Throwable, so malformed JSON gives null and save reports false instead of
     * throwing across the binder.
     */
    private inline fun <reified T> tryParse(json: String): T? {
        return try {
            gson.fromJson(json, T::class.java)
        } catch (e: Throwable) {
            null
        }
    }

    companion object {
        private const val RESULT_ERROR = 255
        private const val RESULT_OK = 0


        /**
         * These values are the type argument LogClient passes to save and saveByTag.
         */
        const val TYPE_SYS = 1
        const val TYPE_CUSTOM = 2
        const val TYPE_CRASH = 3
    }
}
