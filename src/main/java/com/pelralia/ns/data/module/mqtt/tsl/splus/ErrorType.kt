/*
 * Severity levels for heater errors; NAN means no error was found.
 */
package com.pelralia.ns.data.module.mqtt.tsl.splus

enum class ErrorType(val value: Int) {
    Senior(0),
    Middle(1),
    Lower(2),
    NAN(-1)
}
