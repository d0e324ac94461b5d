/*
 * Value kinds that property entries declare for their data.
 */
package com.pelralia.ns.data.module.mqtt.tsl

enum class Type {
    Str,
    Num,
    Bool,
    Obj,
    Arr,
}
