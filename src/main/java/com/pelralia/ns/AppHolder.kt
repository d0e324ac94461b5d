/*
 * Keeps three app-wide settings in the MMKV store with ID ns_app: a statement flag and two logger
 * strings. Each getter reads the store and each setter writes it at once, so nothing is cached
 * here.
 */
package com.pelralia.ns

import com.tencent.mmkv.MMKV

object AppHolder {

    private val mMKV = MMKV.mmkvWithID("ns_app")

    private const val key_statement = "statement"

    private const val key_mqtt_logger = "mqtt_logger"
    private const val key_config_logger = "config_logger"

    var sStatement: Boolean
        get() = mMKV.decodeBool(key_statement, false)
        set(value) {
            mMKV.encode(key_statement, value)
        }

    var sMqttLogger: String
        get() = mMKV.decodeString(key_mqtt_logger, "").orEmpty()
        set(value) {
            mMKV.encode(key_mqtt_logger, value)
        }

    var sConfigLogger: String
        get() = mMKV.decodeString(key_config_logger, "").orEmpty()
        set(value) {
            mMKV.encode(key_config_logger, value)
        }

    /**
     * Only the statement flag is reset; both logger strings keep their stored values.
     */
    fun clear() {
        sStatement = false
    }

}
