/*
 * Names a callback type that takes no arguments and returns nothing.
 */
@file:JvmName("OnLogChangedKt")

package com.torvavex.android.logger.cases.logcat

typealias OnLogChanged = () -> Unit
