/*
 * Accepts a log line whose tag contains tag, ignoring case. An empty tag matches every line, and
 * reverse inverts the result.
 */
package com.pelralia.ns.data.module.logger

import java.util.Locale

class TagFilter(
    var tag: String = "zygote",
    override val reverse: Boolean = false
) : Filter {

    override fun validate(logLine: LogLine): Boolean {
        val contain = if (tag.isNotEmpty()) {
            logLine.tag.lowercase(Locale.getDefault()).contains(tag.lowercase(Locale.getDefault()))
        } else true
        return if (reverse) !contain else contain
    }

}
