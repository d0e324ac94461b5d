/*
 * Lists the six Android log levels with their numeric values. Three parse overloads map an Int, a
 * Char or a String to a level. Any input they don't know becomes V instead of failing, so a
 * priority of -1 or the letter 'F' is treated as verbose.
 */
package com.torvavex.android.logger.cases.logcat

/**
 * Enum representing different priorities, each which has a number and a character short form
 */
enum class LogPriority(val priority: Int) {

    V(2),
    D(3),
    I(4),
    W(5),
    E(6),
    A(7);

    companion object {

        fun parse(priority: Int): LogPriority = when (priority) {
            2 -> V
            3 -> D
            4 -> I
            5 -> W
            6 -> E
            7 -> A
            else -> V
        }

        fun parse(priorityChar: Char): LogPriority = when (priorityChar) {
            'V' -> V
            'D' -> D
            'I' -> I
            'W' -> W
            'E' -> E
            'A' -> A
            else -> V
        }

        fun parse(text: String): LogPriority = when (text) {
            "V" -> V
            "D" -> D
            "I" -> I
            "W" -> W
            "E" -> E
            "A" -> A
            else -> V
        }
    }
}
