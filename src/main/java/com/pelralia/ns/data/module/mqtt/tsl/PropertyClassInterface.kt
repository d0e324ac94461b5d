package com.pelralia.ns.data.module.mqtt.tsl

/**
 * Describes one device property by its JSON key and its value type.
 */
sealed interface PropertyClassInterface {
    val access: Int get() = 0x3
    val key:String
    val type: Type
}
