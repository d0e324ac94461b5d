package com.torvavex.android.logger.upload

import com.torvavex.android.logger.cases.point.Point

/**
 *
 * description: 埋点日志
 *
 * 埋点日志
 */

class PointLog(
    phoneInfo: PhoneInfo,
    appInfo: AppInfo,
    val tag: String,
    data: List<Point>
) : Log<List<Point>>(phoneInfo, appInfo, data)
