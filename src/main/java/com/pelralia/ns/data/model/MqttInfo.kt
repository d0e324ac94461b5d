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
    val url: String = "tcp://broker.iot.example:1883",
    val ssl: Boolean = true
) : Parcelable
