/*
 * Turns one line of logcat text into a LogLine. If the line starts with a digit and is at least 19
 * characters long, the first 18 characters are kept as the timestamp, and the search for the
 * level, tag and pid starts after them. A regex then finds the level letter, tag and pid, and
 * everything after its match becomes the message. Some message shapes and the tags in
 * filterPattern are lowered to verbose. A line the regex can't match keeps its whole text as the
 * message, with priority -1 and pid -1.
 */
package com.torvavex.android.logger.cases.logcat

import android.text.TextUtils
import java.util.regex.Pattern

class DefaultLogcatParse : LogcatParser {

    override fun parse(text: String): LogLine {
        return newLogLine(text)
    }

    private fun newLogLine(originalLine: String): LogLine {
        var logLevelChar = ' '
        var tag = ""
        var msg = originalLine
        var pid = -1

        var logLevel = -1
        // if the first character is a digit, then assume that we have a timestamp
        var originalLineStart = 0
        var timestamp = ""
        if (!TextUtils.isEmpty(originalLine) && Character.isDigit(originalLine[0])) {
            // A line that starts with a digit but is shorter than 19 characters gets no timestamp,
            // and the search starts at index 0.
            if (originalLine.length >= TIMESTAMP_LENGTH) {  // filter out invalid timestamp line format
                originalLineStart = TIMESTAMP_LENGTH
                // In the "-v time" form, "01-02 03:04:05.678 D/Tag( 12): x" has an 18-character
                // stamp and then a space at index 18, so the stamp leaves out that space.
                timestamp = originalLine.substring(0, TIMESTAMP_LENGTH - 1)
            }
        }
        val matcher = logPattern.matcher(originalLine)
        // find is not anchored, so the match can start anywhere after originalLineStart.
        if (matcher.find(originalLineStart)) {
            logLevelChar = matcher.group(1)[0]
            tag = matcher.group(2) ?: ""
            pid = matcher.group(3)?.toInt() ?: -1
            // msg
            msg = originalLine.substring(matcher.end())
            // process some special cases
            if (msg.matches("^maxLineHeight.*|Failed to read.*".toRegex())) {
                logLevelChar = 'V'
            }
            // matches needs the whole tag to match one alternative, so "chatty.*" lowers any tag
            // that starts with "chatty".
            if (tag.matches(filterPattern.toRegex())) {
                logLevelChar = 'V'
            }
            // assign log level
            logLevel = convertCharToLogLevel(logLevelChar)
        }
        return LogLine(
            priority = logLevel,
            tag = tag,
            msg = msg,
            pid = pid ,
            timestamp = timestamp,
            org = ""
        )
    }

    companion object {

        private const val TIMESTAMP_LENGTH = 19
        private const val filterPattern =
            "ResourceType|memtrack|android.os.Debug|BufferItemConsumer|DPM.*|MDM.*|ChimeraUtils" +
                    "|BatteryExternalStats.*|chatty.*|DisplayPowerController|WidgetHelper" +
                    "|WearableService|DigitalWidget.*|^ANDR-PERF-.*"

        /**
         * For "D/MyTag( 123): hello", group 1 is 'D', group 2 is "MyTag", group 3 is "123" and the
         * message is "hello". An optional "*number" part after the pid is matched but not
         * captured.
         */
        private val logPattern =
            Pattern.compile("(\\w)/([^(]+)\\(\\s*(\\d+)(?:\\*\\s*\\d+)?\\): ")

        /**
         * Letters outside V, D, I, W, E and A, such as 'F', fall back to V and become 2.
         */
        private fun convertCharToLogLevel(logLevelChar: Char): Int {
            return LogPriority.parse(logLevelChar).priority
        }
    }
}
