/*
 * One display string per stored row, used by the crash, log and sys entities.
 */
package com.torvavex.android.logger.db.entity

interface DBLog {

    fun display(): String

}
