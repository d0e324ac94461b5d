@file:JvmName("ActionStateDisplayKt")

package com.pelralia.ns.base

/**
 * Function form of [displayMsg] (the name of its getter), as several screens call it.
 * Kept out of ActionStateKt, where it would clash with the getter on the JVM.
 */
fun ActionState.Fail.getDisplayMsg(): String = displayMsg
