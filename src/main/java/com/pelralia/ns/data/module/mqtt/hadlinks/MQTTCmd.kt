/*
 * Command-name contract. Because it is sealed, implementations must be in this package and module.
 */
package com.pelralia.ns.data.module.mqtt.hadlinks

sealed interface MQTTCmd {
    val cmd: String
}
