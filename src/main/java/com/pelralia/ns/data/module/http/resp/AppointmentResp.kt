/*
 * Appointment fields as received, all nullable; toBean turns them into an Appointment with
 * defaults.
 */
package com.pelralia.ns.data.module.http.resp

data class AppointmentResp(
    val id: String? = null,
    val deviceName: String? = null,
    val timeRepeat: Int? = null,
    val startHour: Int? = null,
    val endHour: Int? = null,
    val startMinute: Int? = null,
    val endMinute: Int? = null,
    val open: Int? = null
)
