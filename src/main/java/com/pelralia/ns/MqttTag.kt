/*
 * Log tag object built on AutoTag(500), filed under _MqttTag_.
 */
package com.pelralia.ns

object MqttTag : AutoTag(500) {
    override fun getLogTag(): String {
        return "_MqttTag_"
    }
}
