/*
 * Integer property keyed by name, whose toString joins key and value with a colon, so key "k" and
 * value 5 give "k:5".
 */
package com.pelralia.ns.data.model

data class IntProperty(override val key: String, val value: Int) : PropertyValue(key) {
    override fun toString() = "$key:$value"
}
