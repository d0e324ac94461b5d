package com.pelralia.ns.ui.device.stove.data

import com.pelralia.ns.data.module.mqtt.data.ota.OtaDetail

/**
 * Upgrade holds the offered version with its OtaDetail; Latest holds only a version.
 */
sealed class OtaData {

    data class Upgrade(
        val version: String,
        val value: OtaDetail
    ) : OtaData()

    data class Latest(val version: String) : OtaData()

}
