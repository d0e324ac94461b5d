package com.pelralia.ns.data.model

/**
 * Property whose value is a string (versions, appointments, online state…).
 */
data class StringProperty(override val key: String, val value: String) : PropertyValue(key) {
    override fun toString() = "$key:$value"
}
