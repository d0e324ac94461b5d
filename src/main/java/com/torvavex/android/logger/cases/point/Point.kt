package com.torvavex.android.logger.cases.point

import com.torvavex.android.logger.data.BuguLog

/**
 * 打点日志
 */
data class Point(
    val time: Long,
    val tag: String,
    val content: String
) : BuguLog
