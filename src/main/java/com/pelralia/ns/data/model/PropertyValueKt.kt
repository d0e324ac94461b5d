@file:JvmName("PropertyValueKt")

package com.pelralia.ns.data.model

/**
 * The value as an Int: Int as is, Boolean as 1/0, a numeric string or number parsed;
 * null when the value cannot be read as an Int.
 */
fun PropertyValue.asInt(): Int? {
    return when (this) {
        is IntProperty -> value
        is BooleanProperty -> if (value) 1 else 0
        is StringProperty -> value.trim().toIntOrNull()
        is ObjectProperty -> (value as? Number)?.toInt() ?: value.toString().trim().toIntOrNull()
        is IntArrayProperty, is ArrayProperty -> null
    }
}

/**
 * The value as a String; null for array values.
 */
fun PropertyValue.asString(): String? {
    return when (this) {
        is StringProperty -> value
        is IntProperty -> value.toString()
        is BooleanProperty -> value.toString()
        is ObjectProperty -> value.toString()
        is IntArrayProperty, is ArrayProperty -> null
    }
}

/**
 * The value as a list of Int; a missing property or a value that is not an array gives an empty list.
 */
fun PropertyValue?.asIntArray(): List<Int> {
    return when (this) {
        is IntArrayProperty -> value
        is ArrayProperty -> value.mapNotNull { (it as? Number)?.toInt() ?: it.toString().toIntOrNull() }
        else -> emptyList()
    }
}
