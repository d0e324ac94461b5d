/*
 * Renders log types as plain-text reports: phone and app info become labeled key-value blocks, and
 * each log's display joins those blocks and its payload with blank lines between them. The JvmName
 * gives Java callers the class name LogKt.
 */
@file:JvmName("LogKt")

package com.torvavex.android.logger.upload

import com.torvavex.android.logger.cases.logcat.display
import com.torvavex.android.logger.cases.point.display
import com.torvavex.android.logger.ext.date2Str
import com.torvavex.android.logger.ext.display

internal fun PhoneInfo.display(): String {
    return """[手机信息]
platform       = $platform
language       = $language
sysVersion     = $sysVersion
manufacturer   = $manufacturer
sysModel       = $sysModel
serial         = $serial
screen         = $screen
"""
}

internal fun AppInfo.display(): String {
    return """[App信息]
applicationId  = $applicationId
versionCode    = $versionCode
versionName    = $versionName
buildType      = $buildType
flavor         = $flavor
"""
}

/**
 * The formatted timestamp comes first, then phone info, app info and the throwable's display text.
 */
internal fun CrashLog.display() =
    "${timestamp.date2Str()}\n\n${phoneInfo.display()}\n\n${appInfo.display()}\n\n${data.display()}\n\n"

/**
 * Each payload element is rendered by its display property, one per line.
 */
internal fun SysLog.display() =
    "${phoneInfo.display()}\n\n${appInfo.display()}\n\n${data.joinToString(separator = "\n") { it.display }}\n\n"

internal fun PointLog.display() =
    "${phoneInfo.display()}\n\n${appInfo.display()}\n\n$tag\n\n${data.display}"
