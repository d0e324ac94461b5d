/*
 * Extensions on the ranked error pair: its error code, and whether its type is NAN.
 */
package com.pelralia.ns.data.module.mqtt.tsl.splus

import com.pelralia.ns.data.model.parseError

fun Pair<ErrorType, List<Int>>.errorCode(): Int = this.second.parseError()

fun Pair<ErrorType, List<Int>>.isNaN(): Boolean = this.first == ErrorType.NAN
