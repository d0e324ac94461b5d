/*
 * Wraps one edit-appointment request as a suspend call, sending the whole appointment with
 * device.mac and the token read when fetch runs.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.repository.DeviceRepositoryX

class EditAppointmentCall(
    private val device: Device,
    private val appointment: Appointment
) {
    suspend fun fetch(): Boolean {
        return DeviceRepositoryX.Companion.editAppointment(UserHolder.sToken,device.mac,appointment)
    }
}
