/*
 * Logging helpers that pass messages to LogUtil with the argument "useCase".
 */
package com.pelralia.ns.data.usecase.core

import com.pelralia.ns.base.LogUtil

const val DEBUG = true

fun error(msg: String) {
    LogUtil.e(msg, "useCase")
}

fun info(msg: String) {
    LogUtil.i(msg, "useCase")
}
