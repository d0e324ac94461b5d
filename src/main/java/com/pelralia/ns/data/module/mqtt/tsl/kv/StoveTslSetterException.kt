/*
 * Failure with a message and integer code (default -1) for doOpen and doMode.
 */
package com.pelralia.ns.data.module.mqtt.tsl.kv

class StoveTslSetterException(
    msg: String,
    val code: Int = -1,
) : Throwable(msg)
