/*
 * Wraps one delete-appointment request as a suspend call.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.repository.DeviceRepositoryX

class DeleteAppointmentCall(
    private val device: Device,
    private val appointment: Appointment
) {
    suspend fun fetch(): Boolean {
        // Only appointment.id is sent with device.mac and the current token, and the repository's
        // Boolean is returned unchanged.
        return DeviceRepositoryX.Companion.deleteAppointment(UserHolder.sToken,device.mac,appointment.id)
    }
}
