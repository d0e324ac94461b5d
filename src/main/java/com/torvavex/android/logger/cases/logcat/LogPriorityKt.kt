/*
 * Maps each level to a display color and a one-letter text. Both when expressions cover every enum
 * constant, so no else branch is needed, and adding a constant makes them fail to compile until it
 * is handled.
 */
@file:JvmName("LogPriorityKt")

package com.torvavex.android.logger.cases.logcat

import android.graphics.Color

/**
 * These are parsed once, when the file's class loads. parseColor throws for a malformed string.
 */
private val COLOR_ERROR = Color.parseColor("#E04644")
private val COLOR_WARN = Color.parseColor("#FF9C00")
private val COLOR_DEBUG = Color.parseColor("#FDE47F")
private val COLOR_INFO = Color.parseColor("#B7D968")
private val COLOR_VERBOSE = Color.parseColor("#555E7B")

val LogPriority.color: Int
    get() = when (this) {
        LogPriority.V -> COLOR_VERBOSE
        LogPriority.D -> COLOR_DEBUG
        LogPriority.I -> COLOR_INFO
        LogPriority.W -> COLOR_WARN
        LogPriority.E -> COLOR_ERROR
        // A shares E's color.
        LogPriority.A -> COLOR_ERROR
    }

/**
 * Gives back the same letter that LogPriority.parse(String) accepts, so parse(p.text) returns p.
 */
val LogPriority.text: String
    get() {
        return when (this) {
            LogPriority.V -> "V"
            LogPriority.D -> "D"
            LogPriority.I -> "I"
            LogPriority.W -> "W"
            LogPriority.E -> "E"
            LogPriority.A -> "A"
        }
    }
