package com.pelralia.ns.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Only url and ssl have defaults; the other three must be passed.
 */
@Parcelize
data class MqttInfo(
    val username: String,
    val password: String,
    val clientId: String,
    // the setting ns.mqtt.url points it elsewhere (the register answer carries no address)
    val url: String = System.getProperty("ns.mqtt.url") ?: "tcp://broker.iot.example:1883",
    val ssl: Boolean = true
) : Parcelable
