/*
 * Log tag object that files BuguLoggerTag entries under AppointmentActivity.
 */
package com.pelralia.ns

object AppointmentActivityTag : BuguLoggerTag {
    override fun getLogTag(): String {
        return "AppointmentActivity"
    }
}
