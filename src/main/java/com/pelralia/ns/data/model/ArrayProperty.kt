/*
 * This property variant pairs a key with an untyped array as its value.
 */
package com.pelralia.ns.data.model

class ArrayProperty(
    override val key: String,
    val value: Array<Any>
) : PropertyValue(key)
