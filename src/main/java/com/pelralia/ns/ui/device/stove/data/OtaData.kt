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

/**
 * The data to show after an upgrade failed or timed out: the same offer (or version) as before, so the
 * upgrade can be started again. The watcher pieces restore the checked data the same way.
 */
fun OtaData.copyWithFail(): OtaData = when (this) {
    is OtaData.Upgrade -> copy()
    is OtaData.Latest -> copy()
}
