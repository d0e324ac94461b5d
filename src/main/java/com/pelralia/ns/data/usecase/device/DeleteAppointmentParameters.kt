/*
 * Carries the token, MAC and appointment for a delete; unlike adding, no Device.
 */
package com.pelralia.ns.data.usecase.device

import com.pelralia.ns.data.model.Appointment

data class DeleteAppointmentParameters(val token: String, val mac: String, val appointment: Appointment)
