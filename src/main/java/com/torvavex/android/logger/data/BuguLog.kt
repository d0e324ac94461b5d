package com.torvavex.android.logger.data

/**
 * 定义日志对象
 */
interface BuguLog
