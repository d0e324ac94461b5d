/*
 * A Log carrying a crash Throwable, with its timestamp and an optional id that defaults to empty.
 */
package com.torvavex.android.logger.upload

import com.torvavex.android.logger.data.BuguLog

class CrashLog(
    phoneInfo: PhoneInfo,
    appInfo: AppInfo,
    throwable: Throwable,
    val timestamp: Long,
    val crashId: String = ""
) : Log<Throwable>(phoneInfo, appInfo, throwable), BuguLog
