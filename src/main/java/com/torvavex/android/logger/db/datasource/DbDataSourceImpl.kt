/*
 * Implements the data source on a Room database opened from the application context. Each method
 * forwards to the DAO, running writes inside runInTransaction. Any exception, including one thrown
 * inside a transaction, is converted into DbException, so the Boolean methods either return true
 * or throw and never return false. A task's type decides whether its rows live in the log, sys or
 * crash table, and deleteTask and findLogToUpload branch on it the same way. Calls block on the
 * database and must not run on the main thread.
 */
package com.torvavex.android.logger.db.datasource

import android.content.Context
import com.torvavex.android.logger.db.AppDatabase
import com.torvavex.android.logger.db.DbException
import com.torvavex.android.logger.db.TaskAndLog
import com.torvavex.android.logger.db.entity.CrashEntity
import com.torvavex.android.logger.db.entity.DBLog
import com.torvavex.android.logger.db.entity.LogEntity
import com.torvavex.android.logger.db.entity.SysEntity
import com.torvavex.android.logger.db.entity.TaskEntity
import java.util.concurrent.Callable

class DbDataSourceImpl(context: Context) : DbDataSource {

    /**
     * Application context, so the database does not hold on to an Activity passed in.
     */
    private val appDatabase = AppDatabase.provide(context.applicationContext)

    private val dao = appDatabase.dbDao()

    override fun insertLog(vararg log: LogEntity): Boolean {
        try {
            // A failed insert rolls back the whole vararg batch, so either all rows are written or
            // none are.
            appDatabase.runInTransaction {
                dao.insertLog(*log)
            }
            return true
        } catch (e: Exception) {
            throw DbException(cause = e)
        }
    }

    override fun insertCrash(vararg crash: CrashEntity): Boolean {
        try {
            appDatabase.runInTransaction {
                dao.insertCrash(*crash)
            }
            return true
        } catch (e: Exception) {
            throw DbException(cause = e)
        }
    }

    override fun insertSys(vararg sys: SysEntity): Boolean {
        try {
            appDatabase.runInTransaction {
                dao.insertSys(*sys)
            }
            return true
        } catch (e: Exception) {
            throw DbException(cause = e)
        }
    }

    override fun insertTask(vararg taskEntity: TaskEntity): Boolean {
        try {
            appDatabase.runInTransaction {
                dao.insertTask(*taskEntity)
            }
            return true
        } catch (e: Exception) {
            throw DbException(cause = e)
        }
    }

    override fun findAllLogByTaskId(taskId: String): List<LogEntity> {
        return try {
            dao.findAllLogByTaskId(taskId)
        } catch (e: Exception) {
            throw DbException(cause = e)
        }
    }

    override fun findTaskById(taskId: String): TaskEntity? {
        return try {
            dao.findTaskById(taskId)
        } catch (e: Exception) {
            throw DbException(cause = e)
        }
    }

    override fun findAllTask(): List<TaskEntity> {
        try {
            return dao.findAllTask()
        } catch (e: Exception) {
            throw DbException(cause = e)
        }
    }

    /**
     * Nested runInTransaction calls join this outer one, so the lookup and the deletion see one
     * consistent state. An unknown id deletes nothing but still returns true.
     */
    override fun deleteTask(taskId: String): Boolean {
        try {
            appDatabase.runInTransaction {
                val task = findTaskById(taskId)
                task?.let {
                    deleteTask(task)
                }
            }
            return true
        } catch (e : Exception) {
            throw DbException(cause = e)
        }
    }

    override fun deleteTask(task: TaskEntity): Boolean {
        try {
            // Callable overload, so the block's value becomes the return value.
            return appDatabase.runInTransaction(Callable {
                val type = task.type

                // Rows are found and deleted before the task row, and a type matching none of the
                // three branches deletes only the task row. Example: a Crash task with id t1 first
                // loses all crash rows with taskId t1, then is deleted itself.
                if (type == TaskEntity.Type.Crash.type) {
                    dao.deleteCrashWithoutTransaction(*dao.findAllCrashByTaskId(task.id).toTypedArray())
                } else if (type == TaskEntity.Type.Custom.type) {
                    dao.deleteLogWithoutTransaction(*dao.findAllLogByTaskId(task.id).toTypedArray())
                } else if (type == TaskEntity.Type.System.type) {
                    dao.deleteSysWithoutTransaction(*dao.findAllSysByTaskId(task.id).toTypedArray())
                }
                dao.deleteTaskWithoutTransaction(task)
                true
            })
        } catch (e : Exception) {
            throw DbException(cause = e)
        }
    }

    override fun updateTask2Stop(taskId: String): Boolean {
        try {
            appDatabase.runInTransaction {
                dao.updateTask2Stop(taskId)
            }
            return true
        } catch (e: Exception) {
            throw DbException(cause = e)
        }
    }

    /**
     * Stops all Init and Run tasks at once and returns true even when none matched.
     */
    override fun updateTask2Stop(): Boolean {
        try {
            appDatabase.runInTransaction {
                log("DbDataSourceImpl::updateTask2Stop")
                dao.updateTask2Stop()
            }
            return true
        } catch (e: Exception) {
            throw DbException(cause = e)
        }
    }

    /**
     * Returns null when no task is stopped. Only stopped tasks are finished: those of earlier runs
     * (start marks them Stop) and cancelled ones; a live task is still being written.
     */
    override fun findLogToUpload(): TaskAndLog? {
        try {
            return appDatabase.runInTransaction (Callable {
                // Only the first Stop task is used. The query has no ORDER BY, so which stopped
                // task comes first is not fixed, and the same task is returned again until its
                // state changes or it is deleted.
                val stopTasks = dao.findTaskByState(TaskEntity.State.Stop.value)
                if (stopTasks.isNotEmpty()) {
                    val taskEntity = stopTasks[0]
                    val taskId = taskEntity.id
                    val type = taskEntity.type

                    val warpLogs: List<DBLog> = if (type == TaskEntity.Type.Custom.type) {
                        dao.findAllLogByTaskId(taskId)
                    } else if (type == TaskEntity.Type.System.type) {
                        dao.findAllSysByTaskId(taskId)
                    } else if (type == TaskEntity.Type.Crash.type) {
                        dao.findAllCrashByTaskId(taskId)
                    } else {
                        // An unknown type aborts the transaction, and the catch below wraps this
                        // DbException in another one.
                        throw DbException("不支持的type${taskEntity.type}")
                    }
                    TaskAndLog(
                        taskEntity,
                        warpLogs
                    )
                } else null
            })

        } catch (e : Exception) {
            throw DbException(cause = e)
        }
    }

    private fun log(msg : String) {
    }

}
