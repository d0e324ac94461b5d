/*
 * Unchecked exception the logger raises for invalid input, such as an unknown task type.
 */
package com.torvavex.android.logger.main

class BuguLoggerException(msg: String, cause: Exception? = null) : RuntimeException(msg, cause)
