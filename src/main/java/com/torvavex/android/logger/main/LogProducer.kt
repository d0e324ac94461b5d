/*
 * Buffers log records for one task and writes them to the database from a background loop. start()
 * inserts the task row through sManagerExecutorService, and only if that succeeds does it set the
 * running flag and submit this object as the loop. produce() queues records while running; run()
 * drains the queue and sends each record to the system, custom or crash insert by its type. stop()
 * clears the flag and the queue, then marks the task stopped.
 */
package com.torvavex.android.logger.main

import com.torvavex.android.logger.sManagerExecutorService
import com.torvavex.android.logger.cases.logcat.LogLine
import com.torvavex.android.logger.cases.point.Point
import com.torvavex.android.logger.data.BuguLog
import com.torvavex.android.logger.data.asEntity
import com.torvavex.android.logger.data.TaskData
import com.torvavex.android.logger.ext.ld
import com.torvavex.android.logger.ext.le
import com.torvavex.android.logger.upload.CrashLog
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

class LogProducer(override val context: LogContext, internal val taskData: TaskData) : IProducer, Runnable {

    /**
     * Running flag read by produce() and run() on different threads; it stays false until the task
     * row is inserted.
     */
    private val _start = AtomicReference(false)

    private val _queue = LinkedBlockingQueue<BuguLog>()

    override fun start() {
        try {
            //保存任务id 到数据库
            val futureResult = sManagerExecutorService.submit<Boolean> {
                ld("LogProducer::start ${context.param}")
                context.dbDataSource.insertTask(taskData.asEntity(context))
            }
            // Blocks the caller until the insert finishes, so the loop is submitted only once the
            // row exists; an exception here is caught below and leaves the producer idle.
            val insertResult = futureResult.get()
            ld("LogProducer::start ${insertResult}")
            if (insertResult) {
                _start.set(true)
                sManagerExecutorService.submit(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            le("LogProducer::start e=$e")
        }
    }

    override fun stop() {
        _start.set(false)
        // Records still queued when stop is called are discarded, not written.
        _queue.clear()
        doUpdateTaskFromDb() //在数据库中将任务标记为停止
        ld("LogProducer::stop")
    }

    /**
     * 在数据库中将任务标记为停止
     */
    private fun doUpdateTaskFromDb() {
        // get() makes stop() wait until the database update is done.
        sManagerExecutorService.submit<Boolean> {
            context.dbDataSource.updateTask2Stop(taskData.id)
        }.get()
    }

    override fun produce(buguLog: BuguLog) {
        // Records sent before start succeeds or after stop are dropped without notice.
        if (!_start.get()) return
        try {
            _queue.put(buguLog)
        } catch (e: Exception) {
            le("LogProducer::addLog $e")
        }
    }

    override fun run() {
        while (_start.get()) {
            // A timed wait, so the loop sees stop() even while the queue stays empty.
            val log = _queue.poll(500, TimeUnit.MILLISECONDS) ?: continue
            when (log) {
                is LogLine -> {
                    context.dbDataSource.insertSys(log.asEntity(taskData.id)) //系统log
                }
                is Point -> {
                    ld("LogProducer::run insert 自定义日志 ${log.content}")
                    context.dbDataSource.insertLog(log.asEntity(taskData.id)) //自定义log
                }
                is CrashLog -> {
                    ld("LogProducer::run insert 崩溃日志") //崩溃log
                    context.dbDataSource.insertCrash(log.asEntity(taskData.id, context))
                }
                else -> {
                    // Any other record type throws out of run(), which ends this producer's loop.
                    throw BuguLoggerException("不支持的日志类型:${log::class.java.name}")
                }
            }
        }
    }

}
