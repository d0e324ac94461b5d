/*
 * Lets a call site swap in a mock lambda: debugPoint runs mock only when both the private DEBUG
 * switch and the per-call flag are true, and runs origin otherwise. With DEBUG false, every helper
 * here runs origin.
 */
package com.pelralia.ns.data.module.mqtt

private const val DEBUG = false

private const val DEBUG_E1 = false

private fun <T> debugPoint(
    debug: Boolean,
    mock: () -> T,
    origin: () -> T
): T = if (DEBUG && debug) mock() else origin()

/**
 * 获取设备列表的问题点
 */
fun <T> debugPointForDeviceList(
    mock: () -> T,
    origin: () -> T
): T = debugPoint(debug = DEBUG, mock = mock, origin = origin)

/**
 * 查询设备详细全信息
 */
fun <T> debugPointForDetailAll(
    mock: () -> T,
    origin: () -> T
): T = debugPoint(debug = DEBUG, mock = mock, origin = origin)


/**
 * 设备上电相关的问题点
 */
fun <T> debugPointForDevicePowerOn(
    mock: () -> T,
    origin: () -> T
): T = debugPoint(debug = DEBUG, mock = mock, origin = origin)


/**
 * Uses its own flag, DEBUG_E1, but DEBUG must also be true before mock runs.
 */
fun debugPointForDeleteOffLineCheck(
    mock: () -> Boolean,
    origin: () -> Boolean
): Boolean = debugPoint(debug = DEBUG_E1, mock = mock, origin = origin)
