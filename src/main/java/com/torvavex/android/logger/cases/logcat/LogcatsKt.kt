/*
 * Builds a logcat filter spec of the form "tag:command". When no tag is given, it uses "*", giving
 * "*:" followed by the filter's command.
 */
@file:JvmName("LogcatsKt")

package com.torvavex.android.logger.cases.logcat

private const val FILTER_PREFIX = ":"

private const val DEFAULT_FILTER_PREFIX = "*"

fun SysLogcatFilter.generateCommand(tag: String = DEFAULT_FILTER_PREFIX): String =
    "$tag${FILTER_PREFIX}$command"
