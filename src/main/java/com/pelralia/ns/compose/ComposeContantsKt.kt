/*
 * Defines the compose log tag, a constant flag, and helpers that log through LogUtil under that
 * tag.
 */
package com.pelralia.ns.compose

import com.pelralia.ns.base.LogUtil

const val Compose_TAG = "_compose_"

//是否使用jetpack
const val useCompose = false
internal fun composeI(msg: String) = LogUtil.i(msg, tag = Compose_TAG)

@Suppress("unused")
internal fun composeE(msg: String) = LogUtil.e(msg, tag = Compose_TAG)
