/*
 * Keeps the live log tasks in a concurrent map and starts and stops them. start() marks all stored
 * tasks stopped, replaces the consumer, then opens one crash task and one system task that share
 * one UUID. Crash and system tasks are stored under prefixed keys, and at most one of each is
 * kept. Custom tasks are stored under their plain key, and a new task with the same key or tag
 * replaces the old one. Every stop path calls the producer's stop() and then notifies the listener
 * with a null throwable.
 */
package com.torvavex.android.logger.main

import android.os.Process
import com.torvavex.android.logger.sManagerExecutorService
import com.torvavex.android.logger.data.TaskData
import com.torvavex.android.logger.data.getDisplay
import com.torvavex.android.logger.data.getKey
import com.torvavex.android.logger.data.randomId
import com.torvavex.android.logger.ext.ld
import com.torvavex.android.logger.ext.le
import com.torvavex.android.logger.ext.openDebug
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

class LogServer(private val context: LogContext) {

    private var _consumer: LogConsumer? = null

    private var _taskListener: TaskListener? = null

    /**
     * Guards the mode-1 test thread so that it starts at most once per server.
     */
    private var testCrashInServer: Boolean = false

    /**
     * Keyed by prefixed keys for crash and system tasks and by getKey() for custom tasks.
     */
    private var currentCustomTaskStoreMap: ConcurrentMap<String, LogProducer> = ConcurrentHashMap()

    /**
     * 准备任务
     */
    private fun prepare() {
        context.param.debug.openDebug()
        info("prepare")
        val submit = sManagerExecutorService.submit {
            // updateTask2Stop() is called with no id here, and get() waits for it, so the database
            // is updated before any new task row is inserted.
            context.dbDataSource.updateTask2Stop()
        }
        submit.get()

        // Any earlier consumer is stopped before a new one is put on the executor, so repeated
        // starts do not leave two running.
        _consumer?.stop()
        LogConsumer(context).apply {
            sManagerExecutorService.execute(this)
            _consumer = this
        }
    }

    //开始
    fun start() {
        prepare()
        val uuid = UUID.randomUUID().toString()
        newTask(TaskData.create(TAG_CRASH, TaskData.Type.Crash, uuid))
        newTask(TaskData.create(TAG_SYS, TaskData.Type.Sys, uuid))
        // In mode 1, a thread throws an uncaught exception after 5000 ms. A second start in that
        // mode returns here, so the success line below is not printed.
        if (context.param.mode == 1){
            if (testCrashInServer) return
            testCrashInServer = true
            //模拟错误日志 测试代码
            Thread(Runnable {
                Thread.sleep(5000)
                ld("<<<<<< 模拟错误 >>>>>")
                ld("<<<<<< pid=${Process.myPid()} >>>>>")
                ld("<<<<<< Thread=${Thread.currentThread()} >>>>>")
                throw IllegalStateException("<<<<<< 模拟错误 >>>>>")
            }).start()
        }
        println("BuguLogger v${context.version} start success.")
    }

    //尝试获取任务
    internal fun tryGetTask(taskId: String): LogProducer? {
        info("tryGetTask taskId = ${taskId} ,size=${currentCustomTaskStoreMap.size}")
        var count = 0
        var result : MutableMap.MutableEntry<String, LogProducer>? = null
        for (item in currentCustomTaskStoreMap.entries) {
            // A taskId containing the crash or system prefix matches any key with that prefix. For
            // example, a taskId of KEY_CRASH_PREFIX followed by "x" finds the current crash task
            // even if its own key differs.
            val isMatch = item.key == taskId || let {
                if (taskId.contains(KEY_CRASH_PREFIX)) {
                    item.key.startsWith(KEY_CRASH_PREFIX)
                }else if (taskId.contains(KEY_SYS_PREFIX)){
                    item.key.startsWith(KEY_SYS_PREFIX)
                }else{
                    false
                }
            }
            if (isMatch){
                if (count == 0){
                    count ++
                    result = item
                }else{
                    // A second match makes the lookup ambiguous, so the result is null. The method
                    // returns a producer only when exactly one entry matches.
                    result = null
                    break
                }
            }
        }
        return result?.value
    }

    //尝试获取自定义
    internal fun tryGetTaskByTag(tag: String): LogProducer? {
        info("tryGetTaskByTag tag = ${tag} ,size=${currentCustomTaskStoreMap.size}")
        var count = 0
        var result : MutableMap.MutableEntry<String, LogProducer>? = null
        for (item in currentCustomTaskStoreMap.entries) {
            info("tryGetCustomTaskByTag key=${item.key} ,id=${item.value.taskData.id}")
            // Matches on the producer's tag, not on the map key. As in tryGetTask, two matches
            // give null.
            if (tag == item.value.taskData.tag){
                if (count == 0){
                    count ++
                    result = item
                }else{
                    result = null
                    break
                }
            }
        }
        return result?.value
    }

    //新任务
    internal fun newTask(taskData: TaskData): LogProducer {
        when (taskData.type) {
            TaskData.Type.Crash -> { //崩溃
                info("newTask [crash]${taskData.getDisplay()}")
                // Removing the old crash entry first keeps a single crash task in the map.
                removeCrashKey()
                val key = createCrashKey(taskData.getKey())
                val producer = LogProducer(context, taskData)
                producer.start()
                // The listener is told about the start before the producer is put in the map.
                _taskListener?.onStart(taskData)
                currentCustomTaskStoreMap.put(key, producer)
                return producer
            }
            TaskData.Type.Sys -> { //系统
                info("newTask [sys] ${taskData.getDisplay()}")
                removeSysKey()
                val key = createSysKey(taskData.getKey())
                val producer = LogProducer(context, taskData)
                producer.start()
                _taskListener?.onStart(taskData)
                currentCustomTaskStoreMap.put(key, producer)
                return producer
            }
            TaskData.Type.Custom -> { //自定义
                info("newTask [custom] start ${taskData.getDisplay()}")
                // The map key comes from the incoming taskData, while the producer may hold the
                // taskData returned by randomId().
                val key = taskData.getKey()
                val taskWrapper = let {
                    // If a task with the same key or tag was stopped, the new producer gets the
                    // taskData returned by randomId().
                    if (removeCustomKey(taskData)){
                        taskData.randomId()
                    }else{
                        taskData
                    }
                }
                val producer = LogProducer(context, taskWrapper)
                producer.start()
                _taskListener?.onStart(taskWrapper)
                currentCustomTaskStoreMap.put(key, producer)
                info("newTask [custom] created ${taskWrapper.getDisplay()}")
                return producer
            }
        }
    }

    private fun removeCrashKey() {
        val iterator = currentCustomTaskStoreMap.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val key = entry.key
            if (key.startsWith(KEY_CRASH_PREFIX)) {
                val producer = entry.value
                producer.stop()
                _taskListener?.onStop(producer.taskData, null)
                iterator.remove()
            }
        }
    }

    private fun removeSysKey() {
        val iterator = currentCustomTaskStoreMap.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val key = entry.key
            if (key.startsWith(KEY_SYS_PREFIX)) {
                val producer = entry.value
                producer.stop()
                _taskListener?.onStop(producer.taskData, null)
                iterator.remove()
            }
        }
    }

    /**
     * 根据tag /key 停止任务
     * @return 是否停止了任务
     */
    private fun removeCustomKey(taskData: TaskData): Boolean {
        val iterator = currentCustomTaskStoreMap.entries.iterator()
        var result = false
        while (iterator.hasNext()) {
            val producer = iterator.next().value
            val key = producer.taskData.getKey()
            val tag = producer.taskData.tag
            // Matches on the key or the tag, and break stops at the first match, so at most one
            // task is replaced per call.
            if (key == taskData.getKey() || tag == taskData.tag) {
                errorInfo("removeCustomKey tag=${taskData.tag},key=${taskData.getKey()}")
                producer.stop()
                _taskListener?.onStop(producer.taskData, null)
                iterator.remove()
                result = true
                break
            }
        }
        return result
    }

    private fun checkTaskId(taskId: String, key: String): Boolean{
        // Same matching rule as tryGetTask; key is the map key (cancelTask also takes the
        // producer's own key).
        return key == taskId || let {
            if (taskId.contains(KEY_CRASH_PREFIX)) {
                key.startsWith(KEY_CRASH_PREFIX)
            }else if (taskId.contains(KEY_SYS_PREFIX)){
                key.startsWith(KEY_SYS_PREFIX)
            }else{
                false
            }
        }
    }

    //停止任务 系统和崩溃的是唯一的 根据taskId取消任务
    fun cancelTask(taskId: String) {
        val iterator = currentCustomTaskStoreMap.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val producer = entry.value
            val key = entry.key
            val tag = producer.taskData.tag
            // Unlike tryGetTask, this removes every match. For example, a taskId containing the
            // system prefix cancels all entries whose key has the system prefix.
            if (checkTaskId(taskId, key) || taskId == producer.taskData.getKey()) {
                info("cancelTask tag=$tag,key=$key")
                producer.stop()
                _taskListener?.onStop(producer.taskData, null)
                iterator.remove()
            }
        }
    }

    //停止任务 系统和崩溃的是唯一的 根据tag取消相关任务
    fun cancelTaskByTag(tag: String) {
        val iterator = currentCustomTaskStoreMap.entries.iterator()
        while (iterator.hasNext()) {
            val producer = iterator.next().value
            val key = producer.taskData.getKey()
            // Removes every task with this tag, including the crash or system task when TAG_CRASH
            // or TAG_SYS is given.
            if (tag == producer.taskData.tag){
                info("cancelTaskByTag tag=$tag,key=$key")
                producer.stop()
                _taskListener?.onStop(producer.taskData, null)
                iterator.remove()
            }
        }
    }

    //停止全部任务
    fun stop() {
        info("stop")
        //所有任务设 为停止
        val iterator = currentCustomTaskStoreMap.entries.iterator()
        // Entries are stopped while iterating and removed together by clear() afterwards.
        while (iterator.hasNext()) {
            val producer = iterator.next().value
            producer.stop()
            _taskListener?.onStop(producer.taskData, null)
        }
        currentCustomTaskStoreMap.clear()
    }

    fun setTaskListener(listener: TaskListener) {
        _taskListener = listener
    }

    interface TaskListener {
        fun onStart(taskData: TaskData)
        fun onStop(taskData: TaskData, throwable: Throwable?)
    }

    private fun info(msg : String){
        ld("$LOG_TAG$msg")
    }

    private fun errorInfo(msg : String){
        le("$LOG_TAG$msg")
    }

    companion object {
        private const val LOG_TAG = "LogServer:"
        /**
         * The key prefixes must differ from each other, because matching relies on startsWith and
         * contains.
         */
        const val KEY_CRASH_PREFIX = "com.pelralia.android.logger.key.crash_"
        const val KEY_SYS_PREFIX = "com.pelralia.android.logger.key.sys_"
        private fun createCrashKey(key: String): String {
            return "$KEY_CRASH_PREFIX$key"
        }

        private fun createSysKey(key: String): String {
            return "$KEY_SYS_PREFIX$key"
        }

        const val TAG_CRASH = "com.pelralia.android.logger.tag.crash"
        const val TAG_SYS = "com.pelralia.android.logger.tag.sys"
    }
}
