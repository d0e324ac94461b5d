/*
 * Open base for further MQTTMessage types. It adds no members of its own.
 */
package com.pelralia.ns.data.module.mqtt.hadlinks

abstract class OtherMQTTMessage<T> : MQTTMessage<T> {
}
