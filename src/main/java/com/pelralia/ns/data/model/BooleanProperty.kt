/*
 * This property pairs a key with a boolean value, and as a data class it compares both fields.
 */
package com.pelralia.ns.data.model

data class BooleanProperty (
    override val key: String,
    val value: Boolean
): PropertyValue(key)
