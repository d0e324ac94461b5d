/*
 * Property value that pairs a key with a list of integers.
 */
package com.pelralia.ns.data.model

data class IntArrayProperty(override val key: String, val value: List<Int>) : PropertyValue(key)
