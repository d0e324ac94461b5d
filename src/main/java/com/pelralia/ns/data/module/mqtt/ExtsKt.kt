/*
 * Routes MQTT client diagnostics into the app's logging. mqttInfo and mqttError write to LogUtil
 * under MQTT_TAG and also record the text with MqttTag. initTrace installs a trace handler that
 * formats each callback with TEMPLATE and passes it to one of these two functions.
 */
package com.pelralia.ns.data.module.mqtt

import com.pelralia.ns.MqttTag
import com.pelralia.ns.base.LogUtil
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.android.service.MqttTraceHandler

internal const val MQTT_TAG = "_mqtt_"

/**
 * The fields are level, tag, message and error text. For example, traceError with tag Conn and
 * message lost gives [Error]Conn-->[message]=lost,[error]=-.
 */
private const val TEMPLATE = "[%s]%s-->[message]=%s,[error]=%s"

internal fun MqttAndroidClient.initTrace() {
    setTraceEnabled(false)
    // Null arguments are printed as a dash.
    setTraceCallback(object : MqttTraceHandler {
        override fun traceDebug(tag: String?, message: String?) {
            val msg = String.format(
                TEMPLATE,
                "Debug",
                tag ?: "-",
                message ?: "-",
                "-"
            )
            mqttInfo(msg)
        }

        override fun traceException(tag: String?, message: String?, e: Exception?) {
            val msg = String.format(
                TEMPLATE,
                "Exception",
                tag ?: "-",
                message ?: "-",
                e?.message ?: "-"
            )
            mqttError(msg)
        }

        override fun traceError(tag: String?, message: String?) {
            val msg =
                String.format(TEMPLATE, "Error", tag ?: "-", message ?: "-", "-")
            mqttError(msg)
        }
    })
}


internal fun mqttInfo(msg: String, subTag: String = "") {
    LogUtil.i(msg, subTag, MQTT_TAG)
    MqttTag.add(MQTT_TAG, msg)
}

internal fun mqttError(msg: String, subTag: String = "") {
    LogUtil.e(msg, subTag, MQTT_TAG)
    MqttTag.add(MQTT_TAG, msg)
}
