/*
 * Sealed base for properties identified by a string key.
 */
package com.pelralia.ns.data.model

sealed class PropertyValue(open val key: String)
