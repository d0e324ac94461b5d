/*
 * Matches log lines whose tag contains the filter tag as a substring, ignoring case by lowercasing
 * both with the default locale, and the reverse flag inverts the result.
 */
package com.torvavex.android.logger.cases.logcat

import java.util.Locale

class TagFilter(
    var tag: String = "zygote",
    override val reverse: Boolean = false
) : LogcatFilter {

    override fun validate(logLine: LogLine): Boolean {
        // An empty tag matches every line, so with reverse set it matches none.
        val validate = if (tag.isEmpty()) {
            true
        } else {
            val logTag = logLine.tag.lowercase(Locale.getDefault())
            val filterTag = tag.lowercase(Locale.getDefault())
            logTag.contains(filterTag)
        }
        return if (reverse) validate.not() else validate
    }
}
