/*
 * Base log pairing device and app info with a payload of any non-null type.
 */
package com.torvavex.android.logger.upload

abstract class Log<T : Any> internal constructor(
    val phoneInfo: PhoneInfo,
    val appInfo: AppInfo,
    val data: T
)
