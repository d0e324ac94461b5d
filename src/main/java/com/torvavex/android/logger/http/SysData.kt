package com.torvavex.android.logger.http

import com.torvavex.android.logger.upload.SysLog
import com.torvavex.android.logger.upload.display

/**
 * The whole upload payload is the text that display produces.
 */
fun SysLog.convert():SysData = SysData(
    data = display()
)

/**
 * Upload form: the whole text of the log.
 */
data class SysData(val data: String)
