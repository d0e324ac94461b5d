/*
 * Maps MqttInfoResp to MqttInfo, with empty-string defaults.
 */
package com.pelralia.ns.data.module.http.resp

import com.pelralia.ns.data.model.MqttInfo

fun MqttInfoResp.toBean(): MqttInfo {
    return MqttInfo(
        username ?: "",
        password ?: "",
        createClientId(clientId ?: "")
    )
}

/**
 * Joins APP, org and the current millis; "abc" at 42 gives "APPabc42", and a null id gives
 * "APP42".
 */
private fun createClientId(org: String): String {
    return "APP${org}${System.currentTimeMillis()}"
}
