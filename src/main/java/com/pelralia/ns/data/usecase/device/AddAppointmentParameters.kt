/*
 * Bundles what adding an appointment needs: the auth token, the device's MAC, the device and the
 * appointment.
 */
package com.pelralia.ns.data.usecase.device

import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.Device

data class AddAppointmentParameters(
        val token: String,
        val mac: String,
        val device: Device,
        val appointment: Appointment
)
