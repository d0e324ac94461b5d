/*
 * Room DAO over the task table and three tables of log rows keyed by taskId. Inserts replace any
 * row whose primary key already exists. Deletes match rows by primary key and return how many
 * went. Finders return empty lists rather than null, except findTaskById, which returns null when
 * no id matches. The data source calls the deletes and the by-task finders inside its own
 * transaction when it removes a task.
 */
package com.torvavex.android.logger.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.torvavex.android.logger.db.entity.CrashEntity
import com.torvavex.android.logger.db.entity.LogEntity
import com.torvavex.android.logger.db.entity.SysEntity
import com.torvavex.android.logger.db.entity.TaskEntity

@Dao
interface DbDao {

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLog(vararg log : LogEntity)

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCrash(vararg crash : CrashEntity)

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSys(vararg sys: SysEntity)

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTask(vararg taskEntity: TaskEntity)

    @Transaction
    @Delete
    fun deleteLogWithoutTransaction(vararg log : LogEntity): Int

    @Transaction
    @Delete
    fun deleteCrashWithoutTransaction(vararg crash : CrashEntity) : Int

    @Transaction
    @Delete
    fun deleteSysWithoutTransaction(vararg sys: SysEntity): Int

    @Delete
    fun deleteTaskWithoutTransaction(vararg task : TaskEntity)

    @Transaction
    @Query("select * from task where id = :taskId")
    fun findTaskById(taskId : String) : TaskEntity?

    /**
     * Tasks in the given state, e.g. TaskEntity.State.Stop.value.
     */
    @Transaction
    @Query("select * from task where state = :state")
    fun findTaskByState(state: Int) : List<TaskEntity>

    @Transaction
    @Query("select * from task")
    fun findAllTask() : List<TaskEntity>

    @Transaction
    @Query("select * from log where taskId = :taskId")
    fun findAllLogByTaskId(taskId: String) : List<LogEntity>

    @Transaction
    @Query("select * from crash where taskId = :taskId")
    fun findAllCrashByTaskId(taskId: String) : List<CrashEntity>

    @Transaction
    @Query("select * from sys where taskId = :taskId")
    fun findAllSysByTaskId(taskId: String) : List<SysEntity>

    @Transaction
    @Query("select * from log")
    fun findAllLog() : List<LogEntity>

    @Transaction
    @Query("select * from crash")
    fun findAllCrash() : List<CrashEntity>

    @Transaction
    @Query("select * from sys")
    fun findAllSys() : List<SysEntity>

    /**
     * State values are compile-time constants spliced into the SQL, so renumbering
     * TaskEntity.State changes what these updates write and match. Returns the number of rows
     * changed, which is 0 when the id is unknown.
     */
    @Transaction
    @Query("update task set state = ${TaskEntity.State.Stop.value} where id = :taskId")
    fun updateTask2Stop(taskId: String) : Int

    /**
     * Marks every Init or Run task as Stop, so findLogToUpload, which reads only Stop tasks, will
     * return them. Rows already in Stop are neither touched nor counted.
     */
    @Transaction
    @Query("update task set state = ${TaskEntity.State.Stop.value} where state = ${TaskEntity.State.Init.value} or state = ${TaskEntity.State.Run.value}")
    fun updateTask2Stop() : Int
}
