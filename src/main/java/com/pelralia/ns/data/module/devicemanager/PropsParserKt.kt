/*
 * Provides two merge helpers that return a map with new property values laid over the receiver.
 * The receiver is never modified, and it is returned as is when there is nothing to add.
 */
@file:JvmName("PropsParserKt")

package com.pelralia.ns.data.module.devicemanager

import com.pelralia.ns.data.model.PropertyValue

fun Map<String, PropertyValue?>.apply(newMap: Map<String, PropertyValue?>)
        : Map<String, PropertyValue?> {
    return if (newMap.isEmpty()) {
        this
    } else {
        this.toMutableMap().apply {
            newMap.forEach { (key, property) ->
                @Suppress("NAME_SHADOWING")
                property?.also {
                    put(key, it)
                }
            }
        }
    }
}

fun Map<String, PropertyValue>.apply(
        vararg values: PropertyValue)
        : Map<String, PropertyValue> {
    return when {
        values.isEmpty() -> {
            this
        }
        else -> {
            this.toMutableMap().apply {
                values.forEach {
                    // Entries are keyed by each value's own key, so a later duplicate in values
                    // wins.
                    put(it.key, it)
                }
            }
        }
    }
}
