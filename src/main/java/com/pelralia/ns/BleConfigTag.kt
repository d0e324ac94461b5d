/*
 * Log tag object that files BuguLoggerTag entries under _ble_config_.
 */
package com.pelralia.ns

object BleConfigTag : BuguLoggerTag {
    override fun getLogTag(): String {
        return "_ble_config_"
    }
}
