/*
 * Formats a point as "time | tag | content", and a list of points as those lines joined by
 * newlines with one trailing newline.
 */
@file:JvmName("PointKt")

package com.torvavex.android.logger.cases.point

import com.torvavex.android.logger.ext.date2Str

val Point.display: String
    get() = "${time.date2Str()} | $tag | $content"

val List<Point>.display: String
    get() = joinToString("\n") { it.display }.plus("\n")
