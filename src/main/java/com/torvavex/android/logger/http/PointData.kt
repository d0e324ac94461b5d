package com.torvavex.android.logger.http

import com.torvavex.android.logger.upload.PointLog
import com.torvavex.android.logger.upload.display

/**
 * The whole upload payload is the text that display produces.
 */
fun PointLog.convert(): PointData = PointData(
    data = display()
)

/**
 * Upload form: the whole text of the log.
 */
data class PointData(val data: String)
