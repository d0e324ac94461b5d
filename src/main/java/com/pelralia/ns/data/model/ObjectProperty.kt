/*
 * Pairs a property key with a value of any type, as a PropertyValue.
 */
package com.pelralia.ns.data.model

data class ObjectProperty(override val key: String, val value: Any) : PropertyValue(key)
