/*
 * Formats dates with one shared lazy formatter and pads small numbers.
 */
package com.pelralia.ns.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val SDF by lazy { SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()) }

val Date.date2Str: String get() = SDF.format(this)

/**
 * Example: 7 gives "07"; 255 or more gives "--".
 */
fun time2str(value: Int) = if (value >= 255) "--" else String.format("%02d", value)
