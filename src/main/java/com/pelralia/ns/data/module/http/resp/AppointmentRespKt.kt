/*
 * Builds an Appointment from the response: missing text becomes empty, missing times 0, open is
 * true only for 1, and timeRepeat 1 gives Cycle, anything else Once.
 */
@file:JvmName("AppointmentRespKt")

package com.pelralia.ns.data.module.http.resp

import com.pelralia.ns.data.model.Appointment

fun AppointmentResp.toBean() = Appointment(
    id ?: "",
    deviceName ?: "",
    open == 1, startHour ?: 0, startMinute ?: 0, endHour ?: 0, endMinute ?: 0,
    if (timeRepeat == 1) Appointment.Mode.Cycle else Appointment.Mode.Once
)
