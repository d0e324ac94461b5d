package com.torvavex.android.logger.upload

import com.torvavex.android.logger.cases.logcat.LogLine

/**
 *
 * description: 运行日志
 *
 * 运行日志
 */

class SysLog(
    phoneInfo: PhoneInfo,
    appInfo: AppInfo,
    data: List<LogLine>,
    val crashId: String = ""
) : Log<List<LogLine>>(phoneInfo, appInfo, data)
