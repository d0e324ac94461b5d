/*
 * Storage contract the logger uses for tasks and their log rows, with Boolean results for writes
 * and null when a task or an uploadable batch is absent.
 */
package com.torvavex.android.logger.db.datasource

import com.torvavex.android.logger.db.TaskAndLog
import com.torvavex.android.logger.db.entity.CrashEntity
import com.torvavex.android.logger.db.entity.LogEntity
import com.torvavex.android.logger.db.entity.SysEntity
import com.torvavex.android.logger.db.entity.TaskEntity

interface DbDataSource {

    fun insertLog(vararg log : LogEntity) : Boolean

    fun insertCrash(vararg crash: CrashEntity) : Boolean

    fun insertSys(vararg sys: SysEntity) : Boolean

    fun insertTask(vararg taskEntity: TaskEntity): Boolean

    fun findAllLogByTaskId(taskId: String): List<LogEntity>

    fun findTaskById(taskId: String): TaskEntity?

    fun findAllTask(): List<TaskEntity>

    /**
     * Removes the task together with the rows in the table its type selects.
     */
    fun deleteTask(taskId: String): Boolean

    fun deleteTask(task: TaskEntity): Boolean

    fun updateTask2Stop(taskId: String): Boolean

    fun updateTask2Stop(): Boolean

    fun findLogToUpload(): TaskAndLog?

}
