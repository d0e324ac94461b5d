package com.pelralia.ns.data.module.mqtt.hadlinks

import com.pelralia.ns.data.model.DEFAULT_BRAND

/**
 * Last segment of a device topic "/<brand>/<appType>/<mac>/<category>" (see HadTopic):
 * UP/REPLY/INFO carry device data, STATUS the online state, DOWN the app's commands.
 */
enum class HadCategory(val value: String) {
    UP("up"),
    DOWN("down"),
    REPLY("reply"),
    INFO("info"),
    STATUS("status");

    fun createTopic(appType: String, mac: String): String =
        HadTopic.topic(DEFAULT_BRAND, appType, mac, value)

    companion object {
        fun createTopic(category: HadCategory, appType: String, mac: String): String =
            category.createTopic(appType, mac)
    }
}
