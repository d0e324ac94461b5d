/*
 * Login fields for the MQTT connection, each null when absent.
 */
package com.pelralia.ns.data.module.http.resp

data class MqttInfoResp(
    val username: String? = null,
    val password: String? = null,
    val clientId: String? = null
)
